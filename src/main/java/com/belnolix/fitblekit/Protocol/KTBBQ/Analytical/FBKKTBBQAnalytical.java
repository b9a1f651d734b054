/*
 * Decodes notification packets from a barbecue thermometer and hands each decoded result to the
 * callback given at construction. For packets on the KTBBQ notify characteristic, receiveBleData
 * first verifies a one-byte checksum, then switches on the first byte and builds a result. Most
 * opcodes yield one FBKKTBBQResultValue; real-time data yields a map of six channel readings plus
 * battery level. Packets on the common notify characteristic go to OTAInfoData, which reports the
 * device MAC or its version strings as string maps. The analyzer keeps no state between packets
 * apart from the callback reference.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Analytical;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQResultValue;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *
 * KTBBQ数据解析器
 *
 */

public class FBKKTBBQAnalytical {

    /**
     * Log tag, used for the checksum-failure message.
     */
    private final static String TAG = FBKKTBBQAnalytical.class.getSimpleName();

    /**
     * Receives every decoded result together with this analyzer, so one callback can serve several
     * analyzers. The content object is an FBKKTBBQResultValue for most opcodes, a
     * Map<String,Object> for real-time data, and a Map<String,String> for MAC and version data.
     */
    private FBKKTBBQAnalyCallBack  m_KTBBQAnalyCallBack;

    public FBKKTBBQAnalytical(FBKKTBBQAnalyCallBack KTBBQAnalyCallBack) {
        m_KTBBQAnalyCallBack = KTBBQAnalyCallBack;
    }
    /**
     * 接口返回的数据
     * @param characteristic
     */
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        // The characteristic's UUID selects the decoder; notifications on any other characteristic
        // are ignored.
        UUID uuid = characteristic.getUuid();

        if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_KTBBQ_NOTIFY))) {
            byte[] bleByte = characteristic.getValue();

            // The last byte is the checksum: the sum of all earlier bytes, kept to 8 bits. For
            // example, bytes 02 01 00 sum to 3, so the packet must end in 03.
            int lastNumber = bleByte[bleByte.length -1] & 0xff;
            int checkNumber = 0;
            for (int i = 0; i < bleByte.length -1; i++) {
                int number = bleByte[i] & 0xff;
                checkNumber = checkNumber + number;
                // Masking after each addition keeps the running sum within 0..255, so the
                // comparison below works on the low byte only.
                checkNumber = checkNumber & 0xff;
            }

            if (lastNumber != (checkNumber % 256)) {
                // Packets that fail the checksum are dropped without any callback.
                Log.e(TAG, "数据校验失败！！！");
                return;
            }

            // The first byte is the opcode. Each branch sets every result field; values the packet
            // does not carry are -1, and status is true.
            int firstNum = bleByte[0] & 0xff;
            if (firstNum == 0x02) {

                int channel = bleByte[1] & 0xff;
                // In the branches that read it, byte 2 sets the max flag: zero gives false and any
                // other value gives true.
                int temMark = bleByte[2] & 0xff;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(-1);
                resultValue.setMax(true);
                if (temMark == 0) {
                    resultValue.setMax(false);
                }
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQTemAck);

                // Acknowledgement of a temperature setting; only the channel and the max flag come
                // from the packet.
                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQTemAck,this);


            } else if (firstNum == 0x04) {

                int channel = bleByte[1] & 0xff;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(-1);
                resultValue.setMax(true);
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQTimeAck);

                // Acknowledgement of a time setting; only the channel byte is read.
                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQTimeAck,this);

            } else if (firstNum == 0x06) {

                int channel = bleByte[1] & 0xff;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(-1);
                resultValue.setMax(true);
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQUnitAck);

                // Acknowledgement of a unit setting; only the channel byte is read.
                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQUnitAck,this);

            } else if (firstNum == 0x09) {

                int channel = bleByte[1] & 0xff;
                // Byte 2 is the stored unit value, passed on unchanged as 0..255.
                int valueNumber = bleByte[2] & 0xff;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(valueNumber);
                resultValue.setMax(true);
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQGetUnit);

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQGetUnit,this);

            } else if (firstNum == 0x0b) {

                int channel = bleByte[1] & 0xff;
                int temMark = bleByte[2] & 0xff;
                int hiByte = bleByte[3] & 0xff;
                int lowByte = bleByte[4] & 0xff;
                // Bytes 3 and 4 form a big-endian 16-bit value.
                int valueNumber = (hiByte << 8) + lowByte;
                // Values above 0x8000 are converted to negatives, as in two's complement. For
                // example, FF F6 gives 65526, and 65526 - 65536 = -10.
                if (valueNumber > 0x8000) {
                    valueNumber = valueNumber - 0x10000;
                }

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(valueNumber);
                resultValue.setMax(true);
                if (temMark == 0) {
                    resultValue.setMax(false);
                }
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQGetTem);

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQGetTem,this);


            } else if (firstNum == 0x0d) {

                int channel = bleByte[1] & 0xff;
                int temMark = bleByte[2] & 0xff;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(-1);
                resultValue.setMax(true);
                if (temMark == 0) {
                    resultValue.setMax(false);
                }
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQDeleteTem);

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQDeleteTem,this);

            } else if (firstNum == 0x0f) {

                // This opcode carries no payload beyond the opcode, so channel, alarm and value
                // are all -1.
                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(-1);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(-1);
                resultValue.setMax(true);
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQReadyAlarm);

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQReadyAlarm,this);

            } else if (firstNum == 0x11) {

                int mark = bleByte[1] & 0xff;
                int valueNumber = bleByte[2] & 0xff;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(-1);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(valueNumber);
                resultValue.setMax(true);
                resultValue.setStatus(true);

                // Byte 1 chooses the result type: zero reports BBQDeleteAlarm and any other value
                // reports BBQSetAlarm. Both carry byte 2 as the value.
                if (mark == 0){
                    resultValue.setResultNo(FBKKTBBQResultEnum.BBQDeleteAlarm);
                    m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQDeleteAlarm,this);

                } else {
                    resultValue.setResultNo(FBKKTBBQResultEnum.BBQSetAlarm);

                    m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQSetAlarm,this);

                }

            } else if (firstNum == 0x13) {

                int alarmNo = bleByte[1] & 0xff;
                int hiByte = bleByte[2] & 0xff;
                int lowByte = bleByte[3] & 0xff;
                // The alarm value is read as an unsigned big-endian 16-bit number (0..65535), with
                // no sign conversion.
                int valueNumber = (hiByte << 8) + lowByte;



                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(-1);
                resultValue.setAlarmNo(alarmNo);
                resultValue.setValue(valueNumber);
                resultValue.setMax(true);
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQGetAlarm);

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQGetAlarm,this);

            } else if (firstNum == 0x15) {

                int channel = bleByte[1] & 0xff;
                int utc1 = bleByte[2] & 0xff;
                int utc2 = bleByte[3] & 0xff;
                int utc3 = bleByte[4] & 0xff;
                int utc4 = bleByte[5] & 0xff;


                // Bytes 2..5 form a big-endian 32-bit value. If byte 2 is 0x80 or higher, the int
                // result is negative.
                int myUtc = (utc1<<24) + (utc2<<16) + (utc3<<8) + utc4;

                FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                resultValue.setChannelId(channel);
                resultValue.setAlarmNo(-1);
                resultValue.setValue(myUtc);
                resultValue.setMax(true);
                resultValue.setStatus(true);
                resultValue.setResultNo(FBKKTBBQResultEnum.BBQGetChannelTime);

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultValue,FBKKTBBQResultEnum.BBQGetChannelTime,this);

            } else if (firstNum == 0x07) {


                // Real-time packets need at least 14 bytes: the opcode, six 2-byte channel words
                // and a battery byte. Shorter packets are dropped silently.
                if (bleByte.length < 14) {
                    return;
                }
                List<FBKKTBBQResultValue> dataArray;

                dataArray  = new ArrayList<>();

                for (int i = 0; i < 6; i++) {
                    // Word i occupies bytes 2i+1 and 2i+2, high byte first. Word 0 is bytes 1-2
                    // and word 5 is bytes 11-12.
                    int hiByte = bleByte[i*2 + 1] & 0xff;
                    int lowByte = bleByte[i*2 + 2] & 0xff;

                    int value = (hiByte << 8) + lowByte;

                    // Each field is taken from the word with FBKSpliceBle.getIntBit, using the
                    // start and end positions passed here.
                    int channel = FBKSpliceBle.getIntBit(value, 13, 15);

                    int alarmNo = FBKSpliceBle.getIntBit(value, 10, 12);
                    int statusNum = FBKSpliceBle.getIntBit(value, 9, 9);
                    int temNoMark = FBKSpliceBle.getIntBit(value, 7, 8);
                    int temMinNum = FBKSpliceBle.getIntBit(value, 0, 6);
                    int temNo = FBKSpliceBle.getIntBit(value, 0, 8);

                    // When the two-bit mark equals 3, the temperature becomes the negative of the
                    // seven-bit field. For example, mark 3 with a field of 20 gives -20. Otherwise
                    // the nine-bit field is used as is.
                    if (temNoMark == 0x03) {
                        temNo = 0 - temMinNum;
                    }

                    FBKKTBBQResultValue resultValue = new FBKKTBBQResultValue();
                    resultValue.setChannelId(channel);
                    resultValue.setAlarmNo(alarmNo);
                    resultValue.setValue(temNo);
                    resultValue.setResultNo(FBKKTBBQResultEnum.BBQRealData);
                    // Status is true only when the one-bit status field is 1.
                    if (statusNum == 0x01) {
                        resultValue.setStatus(true);
                    } else {
                        resultValue.setStatus(false);
                    }

                    dataArray.add(resultValue);

                }

                //电池电量
                int powerNumber = bleByte[13] & 0xff;

                Map<String,Object> resultMap = new HashMap<>();
                resultMap.put("value",dataArray);
                // Battery level is stored as a decimal string, while "value" holds the list of six
                // readings. Consumers must cast each entry accordingly.
                resultMap.put("power",String.valueOf(powerNumber));

                m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultMap,FBKKTBBQResultEnum.BBQRealData,this);

            }

        } else if (uuid.equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY09))) {

            byte[] bleByte = characteristic.getValue();
            // OTA and device-info packets skip the checksum check applied to the KTBBQ notify
            // packets.
            OTAInfoData(bleByte);

        }

    }


    /**
     * OTA相关数据
     * @param bytes
     */
    public void OTAInfoData(byte[]bytes) {
        int firstNum = bytes[0] &0xff;

        // Only packets starting with 0xD2 are decoded. Byte 2 selects MAC (0x80) or version (0x81)
        // data, and other packets produce no callback.
        if (firstNum == 0xD2) {
            int keyMark = bytes[2] & 0xff;
            if (keyMark == 0x80) {

                // The MAC needs bytes 4..9, so at least 11 bytes are required.
                if (bytes.length > 10) { //设备MAC地址

                    String macString = "";
                    String OTAMacString = "";
                    for (int i = 0; i < 6; i++) {
                        int byteNumber = bytes[i + 4] & 0xff;
                        // Integer.toHexString gives lowercase hex without leading zeros. The
                        // padding below keeps every byte two characters wide, so the MAC string is
                        // always 12 characters with no separators.
                        String mac = Integer.toHexString(0xff &byteNumber);

                        if (mac.length() == 1) {
                            mac = "0" + mac;
                        }

                        macString =  macString + mac;

                        // The OTA address equals the MAC except that the last byte is incremented
                        // with wrap-around. For example, a last byte of 3f becomes 40, and ff
                        // becomes 00.
                        if (i == 5) {
                            if (byteNumber == 0xFF) {
                                byteNumber = 0x00;
                            } else {
                                byteNumber += 0x01;
                            }
                            String macOTA = Integer.toHexString(0xff &byteNumber);

                            if (macOTA.length() == 1) {
                                macOTA = "0" + macOTA;
                            }

                            OTAMacString = OTAMacString + macOTA;

                        } else {
                            OTAMacString = OTAMacString + mac;
                        }

                    }

                    Map<String,String> resultMap = new HashMap<>();
                    resultMap.put("macString",macString);
                    resultMap.put("OTAMacString",OTAMacString);

                    m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultMap, FBKKTBBQResultEnum.BBQDeviceMac,this);


                }

            } else if (keyMark == 0x81) {

                // Three version triples occupy bytes 4..12, so at least 13 bytes are required.
                if (bytes.length > 12) { //设备硬件固件软件版本

                    Map<String,String> resultMap = new HashMap<>();
                    int offset = 4;
                    for (int i = 0; i < 3; i++) {

                        int ver1 = bytes[offset + (i*3) + 0] & 0xff;
                        int ver2 = bytes[offset + (i*3) + 1] & 0xff;
                        int ver3 = bytes[offset + (i*3) + 2] & 0xff;

                        // Each triple becomes "V" plus three decimal numbers joined by dots. For
                        // example, bytes 1, 2, 3 give "V1.2.3". Triples are read in the order
                        // hardware, firmware, software.
                        String version = "V"+ String.valueOf(ver1)+"." + String.valueOf(ver2) + "."+ String.valueOf(ver3);
                        if (i == 0) {
                            resultMap.put("hardwareVersion",version);
                        } else if (i == 1) {

                            resultMap.put("firmwareVersion",version);

                        } else if (i == 2) {

                            resultMap.put("softwareVersion",version);
                        }

                    }
                    m_KTBBQAnalyCallBack.KTBBQAnalyticalData(resultMap, FBKKTBBQResultEnum.BBQDeviceVersion,this);
                }

            }
        }

    }

}
