/*
 * Static helpers that convert between raw BLE bytes and readable values. They cover hex text to
 * and from byte arrays, bit-field extraction, sign correction of two-byte numbers and parsing of
 * advertising packets. None of the methods keep state, so they can be called in any order.
 * bleMacAddress uses getIntBit to split each probe word into its fields. decodeManufacturerData
 * pulls the manufacturer-specific payload out of a raw advertising record.
 */
package com.belnolix.fitblekit.Tools;

import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQResultValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKSpliceBle {

    /**
     将原始NSData数据转字符串
     @param byteArray 原始	十六进制NSData数据
     @return 返回字符串
     */
    public static String bytesToHexString(byte[] byteArray) {
        // A null array yields an empty string; otherwise each byte becomes two uppercase hex
        // digits, so {0x0A, 0xFF} gives "0AFF".
        if (byteArray == null){return "";}
        StringBuffer stringBuffer = new StringBuffer(byteArray.length);
        String stringTemp;
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF first turns the signed byte into 0..255; without it a negative
            // byte such as -1 would print as ffffffff.
            stringTemp = Integer.toHexString(0xFF & byteArray[i]);
            // Single-digit results get a leading zero so that every byte takes exactly two
            // characters.
            if (stringTemp.length() < 2)
                stringBuffer.append(0);
            stringBuffer.append(stringTemp.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     将字符串转原始NSData数据
     @param hex 十六进制字符串
     @return 返回转换成原始NSData数据
     */
    public static byte[] hexStringToBytes(String hex) {
        // null gives an empty array. Each pair of characters becomes one byte, so "0AFF" gives
        // {0x0A, -1}. An odd trailing character is ignored, and non-hex characters make
        // Integer.parseInt throw NumberFormatException.
        if (hex == null){return new byte[0];}
        byte[] byteList = new byte[hex.length()/2];
        for (int i = 0; i < byteList.length; i++) {
            int v = Integer.parseInt((hex.substring(2*i, 2*i+2)), 16);
            // The cast keeps only the low eight bits, so 255 is stored as -1.
            byteList[i] = (byte) v;
        }
        return byteList;
    }

    /**
     字符串转ascii码
     @param value 普通字符串数据
     @return 转换ASCII的NSData数据
     */
    public static byte[] stringToAscii(String value){
        // Encodes with the platform default charset, not a fixed ASCII table.
        return value.getBytes();
    }

    /**
     utf8转unicode
     */
    public static byte[] utf8ToUnicode(String text) {
        // Writes each Java char (a UTF-16 code unit) as four hex digits and converts the result
        // back, giving two big-endian bytes per char: "A" becomes {0x00, 0x41}. Characters outside
        // the Basic Multilingual Plane come out as their two surrogate units.
        char[] chars = text.toCharArray();
        String unicodeHex = "";
        for (int i = 0; i < chars.length; i++) {
            String hexB = Integer.toHexString(chars[i]);
            // 每个字符补齐为4位十六进制
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeHex = unicodeHex + hexB;
        }
        return hexStringToBytes(unicodeHex);
    }

    /**
     截取一个整数的某几位
     @param dataNumber 需要截取的整数
     @param startBit 其实位
     @param endBit 结束位
     @return 返回结果整数
     */
    public static int getIntBit(int dataNumber,int startBit,int endBit){
        // Bit positions must lie in 0..15 with startBit not above endBit; anything else returns 0
        // rather than throwing.
        if (startBit < 0 || startBit > 15){return 0;}
        if (endBit < 0 || endBit > 15){return 0;}
        if (startBit > endBit){return 0;}
        // The mask keeps bits 0..endBit and the shift drops the bits below startBit. For 0xA5F3,
        // bits 13..15 give 5, bits 10..12 give 1, bit 9 gives 0 and bits 0..8 give 499.
        int resultNumber = (dataNumber & (0xffff >> (15-endBit))) >> startBit;
        return resultNumber;
    }

    /**
     比较两byte 是否相等
     @param byte1 NSData数据
     @param byte2 NSData数据
     @return 返回比较结果
     */
    public static boolean compareByte(byte[] byte1,byte[] byte2){
        boolean isEqual = true;
        // Arrays of different length are unequal at once; otherwise the first differing byte ends
        // the scan. A null argument throws NullPointerException.
        if (byte1.length != byte2.length){
            return false;
        }
        for (int i=0;i<byte1.length;i++){
            if (byte1[i] != byte2[i]){
                isEqual = false;
                break;
            }
        }
        return isEqual;
    }

    /**
     byte 数据溢出 修正
     @param value 需要修正的数值
     @param bitNumber 原始byte长度
     @return 返回修正结果
     */
    public static int byteOverflow(int value,int bitNumber){
        // hiNum stays 0 for any bitNumber other than 2 or 4, so such values come back unchanged.
        int hiNum = 0;
        int resultNum = value;
        // A negative value gains 2^16 for two bytes. For four bytes 2^32 wraps to 0 in an int, so
        // the value keeps its bits.
        if (bitNumber == 4){
            int fullByte = 0xff;
            hiNum = (fullByte<<24) + (fullByte<<16) + (fullByte<<8) + fullByte + 1;
        }else if (bitNumber == 2){
            hiNum = 0xffff + 1;
        }
        // Only negative inputs are shifted: with two bytes, -2 becomes 65534, the unsigned reading
        // of 0xFFFE.
        if (value < 0){
            resultNum = value + hiNum;
        }
        return resultNum;
    }

    /**
     蓝牙广播数据转换
     @param bleByte 蓝牙广播数据
     @return 返回解析结果
     */
    public static Map<String,Object> bleMacAddress(byte[] bleByte){
        // Packets shorter than eight bytes, or not starting with 0x01 0x04, are rejected with
        // null.
        if (bleByte == null){return null;}
        if (bleByte.length < 8){return null;}
        long headerNumber = (bleByte[0]&0xff)<<8;
        headerNumber += bleByte[1]&0xff;
        if (headerNumber != 0x0104){return null;}
        String macString = "";
        // Bytes 2..7 form the MAC as lowercase hex pairs joined by colons, e.g. 0a:1b:2c:3d:4e:5f.
        for (int i=2;i<8;i++){
            String macHex = Integer.toHexString(0xFF & bleByte[i]);
            if (macHex.length() == 1){
                macString = macString + "0" + macHex;
            }else {
                macString = macString + macHex;
            }
            if (i != 7){
                macString = macString + ":";
            }
        }
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("macAddress",macString);
        // Length picks the layout. 21 or more bytes carry six probe words plus a power byte at
        // index 20. 15 to 20 bytes carry three words with power at index 14. 8 to 14 bytes return
        // a map holding only macAddress.
        if (bleByte.length >= 21){
            List <FBKKTBBQResultValue> dataArray = new ArrayList<>();
            for (int i=0;i<6;i++){
                int hiByte = bleByte[i*2+8]&0xff;
                int lowByte = bleByte[i*2+9]&0xff;
                // Each probe word is big-endian, taken from bytes 8+2i and 9+2i. It holds the
                // channel in bits 13..15, the alarm number in 10..12, a status flag in bit 9 and
                // the value in bits 0..8.
                int value = (hiByte << 8)  + lowByte;
                int channel = FBKSpliceBle.getIntBit(value,13,15);
                int alarmNo = FBKSpliceBle.getIntBit(value,10,12);
                int statusNum = FBKSpliceBle.getIntBit(value,9,9);
                int temNo = FBKSpliceBle.getIntBit(value,0,8);
                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(alarmNo);
                resultValue.setValue(temNo);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQRealData);
                if (statusNum == 1){
                    resultValue.setStatus(true);
                }else {
                    resultValue.setStatus(false);
                }
                dataArray.add(resultValue);
            }
            int powerNumber = bleByte[20]&0xff;
            resultMap.put("value",dataArray);
            // Power is stored as a decimal string, while "value" holds the list of
            // FBKKTBBQResultValue entries.
            resultMap.put("power",String.valueOf(powerNumber));
            return resultMap;
        }else if (bleByte.length >= 15){
            List <FBKKTBBQResultValue> dataArray = new ArrayList<>();
            for (int i=0;i<3;i++){
                int hiByte = bleByte[i*2+8]&0xff;
                int lowByte = bleByte[i*2+9]&0xff;
                int value = (hiByte << 8)  + lowByte;
                int channel = FBKSpliceBle.getIntBit(value,13,15);
                int alarmNo = FBKSpliceBle.getIntBit(value,10,12);
                int statusNum = FBKSpliceBle.getIntBit(value,9,9);
                int temNo = FBKSpliceBle.getIntBit(value,0,8);
                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(alarmNo);
                resultValue.setValue(temNo);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQRealData);
                if (statusNum == 1){
                    resultValue.setStatus(true);
                }else {
                    resultValue.setStatus(false);
                }
                dataArray.add(resultValue);
            }
            // The word layout matches the six-probe case, but with three probes the power byte
            // sits right after them at index 14.
            int powerNumber = bleByte[14]&0xff;
            resultMap.put("value",dataArray);
            resultMap.put("power",String.valueOf(powerNumber));
            return resultMap;
        }
        return resultMap;
    }

    /**
     FIT 设备广播数据解析
     @param orgBroadcastData 广播数据
     @return 数据解析结果
     */
    public static byte[] decodeManufacturerData(byte[] orgBroadcastData){
        // Walks the advertising record as length-type-data structures. It returns the data of the
        // first structure whose type byte is 0xFF (manufacturer specific), without the type byte.
        // It returns null when there is no such structure or the input is null.
        byte[] data = null;
        if (orgBroadcastData == null){return data;}
        int len ;
        byte adType ;
        int indexMax = orgBroadcastData.length;
        for (int i=0;i<orgBroadcastData.length;){
            // The length byte counts the type byte plus the data, so a record 03 FF 12 34 yields
            // {0x12, 0x34}.
            len = orgBroadcastData[i++]&0xff;
            // A zero length byte is skipped, and the scan moves on to the next byte.
            if (len <= 0){continue;}
            if (1+len >= indexMax){continue;}
            if (i + len > indexMax){continue;}
            adType = orgBroadcastData[i++];
            if (adType == -1){
                data = new byte[len-1];
                System.arraycopy(orgBroadcastData,i,data,0,data.length);
                break;
            }else {
                // Skipping len-1 bytes lands on the next structure's length byte, because the type
                // byte was already consumed.
                i += len-1;
            }
        }
        return data;
    }

}
