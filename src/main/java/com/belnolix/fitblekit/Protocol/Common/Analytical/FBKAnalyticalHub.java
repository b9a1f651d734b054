/*
 * Turns hub response payloads into maps of string values, with one public method per response kind
 * and no state kept between calls. Each method skips byte 0 and reads fields from index 1, moving
 * a running offset through single-byte values and length-prefixed strings. Every read goes through
 * two bounds-tolerant helpers, so a truncated payload yields 0 for missing numbers and shorter or
 * empty strings rather than an exception. Strings use the platform default charset except the STA
 * SSID, which is read as UTF-8.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FBKAnalyticalHub {

    /**
     * Reads one byte as an unsigned value from 0 to 255, so 0xFF gives 255. An index at or past
     * the end returns 0, so absent fields read as zero.
     */
    private int noFlashByte(byte[] valueByte,int row){
        if(row < valueByte.length){
            return valueByte[row]&0xff;
        } else {
            return 0;
        }
    }

    /**
     * Copies only the bytes that exist from start: with a 10-byte array, start 8 and length 5 give
     * 2 bytes, and a start at or past the end gives an empty array.
     */
    private byte[] subBytes(byte[] valueByte,int start,int length){
        int count = Math.max(0, Math.min(length, valueByte.length - start));
        byte[] result = new byte[count];
        if (count > 0) {
            System.arraycopy(valueByte, start, result, 0, count);
        }
        return result;
    }

    //登录状态
    public Map<String, String> loginStatus(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;
        int status = noFlashByte(hubByte,offSet+1);
        resultMap.put("hubLoginStatus", String.valueOf(status));
        offSet++;
        return resultMap;
    }

    //登录密码
    public Map<String, String> loginPassword(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;
        int isHavePassword = noFlashByte(hubByte,offSet+1);
        offSet++;
        String pwString = "";
        //isHavePassword为1是有密码，0是没有密码
        if(isHavePassword == 1){
            //有密码
            byte[] pwByte = subBytes(hubByte,offSet+1,hubByte.length-2);
            pwString = new String(pwByte);
            offSet = offSet +  hubByte.length-2;
        }
        resultMap.put("hubIsHavePw", String.valueOf(isHavePassword));
        resultMap.put("hubPassword", pwString);
        return resultMap;
    }

    //wifi工作模式
    public Map<String, String> wifiWorkMode(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;
        int status = noFlashByte(hubByte,offSet+1);
        resultMap.put("hubWorkMode", String.valueOf(status));
        offSet++;
        return resultMap;
    }

    //返回HUB STA连接模式
    public Map<String, String> wifiSTAInfo(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;
        int ssidLength = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] ssidByte = subBytes(hubByte,offSet+1,ssidLength);
        String ssidString = "";
        // UTF-8 is a charset every Java runtime must support, so the catch only satisfies the
        // checked exception and would leave the SSID empty.
        try {
            ssidString = new String(ssidByte,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        offSet = offSet +  ssidLength;

        int encryption = noFlashByte(hubByte,offSet+1);
        offSet++;

        int algorithm = noFlashByte(hubByte,offSet+1);
        offSet++;

        int passwordLength = noFlashByte(hubByte,offSet+1);
        offSet++;

        byte[] passwordByte = subBytes(hubByte,offSet+1,passwordLength);
        String passwordString = new String(passwordByte);
        offSet = offSet +  passwordLength;

        resultMap.put("hubSsid", ssidString);
        resultMap.put("hubEncryption", String.valueOf(encryption));
        resultMap.put("hubAlgorithm", String.valueOf(algorithm));
        resultMap.put("hubPassword", passwordString);
        return resultMap;
    }

    //HUB socket_info
    public Map<String, String> wifiSocketInfo(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;
        int socketNo = noFlashByte(hubByte,offSet+1);
        offSet++;

        int socketProtocol = noFlashByte(hubByte,offSet+1);
        offSet++;

        int socketCs = noFlashByte(hubByte,offSet+1);
        offSet++;

        int socketIpLength = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] ipByte = subBytes(hubByte,offSet+1,socketIpLength);
        String ipString = new String(ipByte);
        offSet = offSet +  socketIpLength;

        int socketPortLength = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] portByte = subBytes(hubByte,offSet+1,socketPortLength);
        String portString = new String(portByte);
        offSet = offSet +  socketPortLength;

        resultMap.put("hubSocketNo", String.valueOf(socketNo));
        resultMap.put("hubSocketProtocol", String.valueOf(socketProtocol));
        resultMap.put("hubSocketCs", String.valueOf(socketCs));
        resultMap.put("hubSocketIp", ipString);
        resultMap.put("hubSocketPort", portString);

        return resultMap;
    }

    //HUB 当前的网络工作模式:
    public Map<String, String> netWorkMode(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        int workMode = noFlashByte(hubByte,offSet+1);
        resultMap.put("hubNetWorkMode", String.valueOf(workMode));
        offSet++;

        return resultMap;
    }

    //HUB 备注名
    public Map<String, String> hubRemarkInfo(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        byte[] markByte = subBytes(hubByte,offSet+1,hubByte.length-1);
        String markString = new String(markByte);
        resultMap.put("hubRemark", String.valueOf(markString));

        return resultMap;
    }

    //HUB IP 设置为静态IP
    public Map<String, String> hubIpKey(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        int ipLength = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] ipByte = subBytes(hubByte,offSet+1,ipLength);
        String ipString = new String(ipByte);
        offSet = offSet +  ipLength;

        int maskLength = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] maskByte = subBytes(hubByte,offSet+1,maskLength);
        String maskString = new String(maskByte);
        offSet = offSet +  maskLength;

        int gateWayLength = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] gateWayByte = subBytes(hubByte,offSet+1,gateWayLength);
        String gateWayString = new String(gateWayByte);
        offSet = offSet + gateWayLength;


        resultMap.put("hubIp", ipString);
        resultMap.put("hubMask", maskString);
        resultMap.put("hubGateWay", gateWayString);

        return resultMap;
    }

    //HUB wifi列表
    public Map<String, String> hubWifiList(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        int totalNumber = noFlashByte(hubByte,offSet+1);
        offSet++;

        int sortNumber= noFlashByte(hubByte,offSet+1);
        offSet++;

        int wifiModel= noFlashByte(hubByte,offSet+1);
        offSet++;

        int wifiLength = hubByte.length-4;
        byte[] wifiByte = subBytes(hubByte,offSet+1,wifiLength);
        String wifiString = new String(wifiByte);

        resultMap.put("totalNumber", String.valueOf(totalNumber));
        resultMap.put("sortNumber", String.valueOf(sortNumber));
        resultMap.put("wifiModel", String.valueOf(wifiModel));
        resultMap.put("wifiString", wifiString);

        return resultMap;
    }

    //HUB 设置WIFI SS SSID 配置的结果
    public Map<String, String> hubWifiStatus(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        int cfgStatus = noFlashByte(hubByte,offSet+1);
        offSet++;
        int connectStatus = noFlashByte(hubByte,offSet+1);
        offSet++;

        resultMap.put("hubWifiCfgStatus", String.valueOf(cfgStatus));
        resultMap.put("hubWifiConnectStatus", String.valueOf(connectStatus));

        return resultMap;
    }

    //HUB 4G APN
    public Map<String, String> hub4GAPNStatus(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        byte[] apnByte = subBytes(hubByte,offSet+1,hubByte.length-1);
        String apnString = new String(apnByte);
        resultMap.put("hub4GAPN", String.valueOf(apnString));

        return resultMap;
    }

    //HUB 获取hub当前系统状态（广播包数据+实时状态）
    public Map<String, String> hubSystemStatus(byte[] hubByte){
        Map<String, String> resultMap = new HashMap<>();
        int offSet = 0;

        int dataType = noFlashByte(hubByte,offSet+1);
        offSet++;

        int scanSwitch = noFlashByte(hubByte,offSet+1);
        offSet++;

        int nameLen = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] nameByte = subBytes(hubByte,offSet+1,nameLen);
        offSet = offSet + nameLen;
        String name = new String(nameByte);

        int uuidLen = noFlashByte(hubByte,offSet+1);
        offSet++;
        byte[] uuidByte = subBytes(hubByte,offSet+1,uuidLen);
        offSet = offSet + uuidLen;
        // The UUID bytes go to FBKSpliceBle.bytesToHexString instead of being decoded as
        // characters.
        String uuidString = FBKSpliceBle.bytesToHexString(uuidByte);

        // rssi 为有符号字节
        byte[] rssiByte = new byte[1];
        // Casting the unsigned read back to byte restores the sign: 0xC4 reads as 196 and becomes
        // -60, which String.valueOf prints as "-60". A missing byte gives 0.
        rssiByte[0] = (byte) noFlashByte(hubByte,offSet+1);
        offSet++;

        int communicationMode = noFlashByte(hubByte,offSet+1);
        offSet++;

        int etherneStatus = noFlashByte(hubByte,offSet+1);
        offSet++;

        int wifiStatus = noFlashByte(hubByte,offSet+1);
        offSet++;
        int status4G = noFlashByte(hubByte,offSet+1);
        offSet++;

        resultMap.put("dataType", String.valueOf(dataType));
        resultMap.put("scanSwitch", String.valueOf(scanSwitch));
        resultMap.put("name", name);
        resultMap.put("uuid", uuidString);
        resultMap.put("rssi", String.valueOf(rssiByte[0]));
        resultMap.put("communicationMode", String.valueOf(communicationMode));
        resultMap.put("etherneStatus", String.valueOf(etherneStatus));
        resultMap.put("wifiStatus", String.valueOf(wifiStatus));
        resultMap.put("status4G", String.valueOf(status4G));

        return resultMap;
    }

}
