/*
 * Translates app-level arm-band commands into BLE writes and turns the band's notifications into
 * maps or lists for the owning callback. receiveApiCmd sends shared tracker commands through an
 * FBKSendCommand queue, whose bytes leave through m_sendCmdCallBack. Arm-band-only frames from
 * FBKArmBandCmdList are written directly to the WRITE0A characteristic. Incoming data is routed by
 * characteristic: common-notify bytes go to FBKAnalytical, whose results return through
 * m_analyticalCallBack and also feed the queue's success and ack handling, while heart-rate and
 * NOTIFY09 packets are decoded inline.
 */
package com.belnolix.fitblekit.Protocol.ArmBand;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKAnalytical;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKAnalyticalCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKCommandList;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKSendCmdCallBack;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKSendCommand;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKNewTrackerCmd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 *         健康手环 协议类
 *
 */

public class FBKProtocolArmBand extends FBKProtocolBase {
    private static final String TAG = FBKProtocolArmBand.class.getSimpleName();

    /**
     * Shared command builder; its protocolVersion is set to 1 in the device-version callback, just
     * before that callback issues a command.
     */
    private FBKCommandList m_commandList;
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;
    private FBKArmBandCmdList m_armBandList;

    /**
     * Last heart rate taken from byte 1 of a heart-rate notification; starts at 0.
     */
    private int             m_realHeartRate;

    public FBKProtocolArmBand(FBKProtocolBaseCallBack protocolBaseCallBack) {
        this.m_protocolBaseCallBack = protocolBaseCallBack;

        this.m_armBandList = new FBKArmBandCmdList();
        this.m_commandList = new FBKCommandList();
        // m_sendCmdCallBack and m_analyticalCallBack are field initializers, which Java runs
        // before the constructor body, so both are already non-null when passed here.
        this.m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        this.m_analytical = new FBKAnalytical(m_analyticalCallBack);

        this.m_realHeartRate    = 0;      //实时心率值
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);

        // A characteristic that matches none of the three UUIDs is ignored once the base class has
        // seen it.
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))) {

            m_analytical.receiveBleData(characteristic.getValue());

        } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_HEARTRATE_NOTIFY))) {

            Map<String, Object> resultMap = new HashMap<>();
            byte[] heartRateByte = characteristic.getValue();

            // Byte 0 is reported as dataLength and byte 1 as the heart rate, both read unsigned; a
            // packet shorter than two bytes throws ArrayIndexOutOfBoundsException.
            int dataLength = heartRateByte[0]&0xFF;
            int heartRateNumber = heartRateByte[1]&0xFF;
            m_realHeartRate = heartRateNumber;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // timeStamps is whole seconds, truncated by integer division, while createTime is
            // formatted in local time from a separate Date, so the two can fall on either side of
            // a second boundary.
            long timeStamps = System.currentTimeMillis() / 1000;
            Date date = new Date();
            String timeString = dateFormat.format(date);

            /*  解析每个心率的值
             *  如果R-R = 2 说明没有recode2 的数据，只是单纯的心率值
             */
            List<String> intervalArray = new ArrayList<>();
            // R-R values are decoded only when the packet length is even and above 2; an odd
            // length drops every interval. Each pair is little-endian: bytes 0x20, 0x03 give
            // (3<<8)+32 = 800. Because the length is even, i+1 never passes the end of the array.
            if (heartRateByte.length > 2 && heartRateByte.length%2 == 0) {

                for (int i=2; i<heartRateByte.length; i++) {

                    if (i%2 == 0) {
                        int lowByte = heartRateByte[i]&0xFF;
                        int hiByte = heartRateByte[i+1]&0xFF;

                        int rrInterval = (hiByte<<8) + lowByte;
                        String interval = String.valueOf(rrInterval);
                        intervalArray.add(interval);
                    }
                }
            }

            // The interval key is left out entirely, rather than set to an empty list, when no
            // pair was decoded.
            if (intervalArray.size() > 0) {
                resultMap.put("interval", intervalArray);       //R-R 间隔的值
            }

            // HRV is always reported as "0" on this path.
            resultMap.put("HRV", String.valueOf(0));
            resultMap.put("timeStamps", String.valueOf(timeStamps));    //心率值的时间，做了取整处理
            resultMap.put("createTime", timeString);                    //心率值的时间
            resultMap.put("dataLength", String.valueOf(dataLength));    //返回的数据包长度
            resultMap.put("heartRate", String.valueOf(heartRateNumber));    //心率值

            m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.ResultRealTimeHR.ordinal(), this);

        } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY09))) {

            byte[]  bytes = characteristic.getValue();

            int firstNum = bytes[0]&0xFF;

            // Byte 2 is matched against the same keys that FBKArmBandCmdList puts in byte 2 of its
            // requests. No checksum is verified on this path.
            if (firstNum == 0xd2) {
                int keyMark = bytes[2]&0xFF;

                if (keyMark == 0x09) {

                    // Replies with no payload report the constant 1 as their result.
                    m_protocolBaseCallBack.analyticalBleData(1, FBKResultType.ResultSetShock.ordinal(), this);

                } else if (keyMark == 0x0a) {

                    Map<String, Object> resultMap = new HashMap<>();

                    // Bytes 3 and 4 are reported unsigned as switchMark and shockNumber; a reply
                    // shorter than five bytes throws.
                    int switchMark = bytes[3]&0xFF;
                    int shockNumber = bytes[4]&0xFF;
                    resultMap.put("switchMark", String.valueOf(switchMark));
                    resultMap.put("shockNumber", String.valueOf(shockNumber));

                    m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.ResultGetShock.ordinal(), this);

                } else if (keyMark == 0x0b) {

                    m_protocolBaseCallBack.analyticalBleData(1, FBKResultType.ResultCloseShock.ordinal(), this);

                } else if (keyMark == 0x0c) {

                    m_protocolBaseCallBack.analyticalBleData(1, FBKResultType.ResultMaxInterval.ordinal(), this);

                } else if (keyMark == 0x0d) {

                    m_protocolBaseCallBack.analyticalBleData(1, FBKResultType.ResultLightSwitch.ordinal(), this);

                } else if (keyMark == 0x80) {


                    // The MAC is read from bytes 4 to 9 as six two-digit lowercase hex pairs; a
                    // reply shorter than 11 bytes is dropped without a callback.
                    if (bytes.length > 10) {

                        String macString = "";
                        String OTAMacString = "";
                        for (int i=4; i<10; i++) {

                            int byteNumber = bytes[i]&0xFF;
                            String mac = Integer.toHexString(0xff & byteNumber);

                            if (mac.length() == 1) {
                                mac = "0" + mac;
                            }
                            macString = macString + mac;

                            // OTAMacString is the MAC with its last byte plus one, wrapping 255 to
                            // 0: ...3f becomes ...40, and ...ff becomes ...00 with no carry into
                            // the byte before it.
                            if (i == 9) {
                                if (byteNumber == 255) {
                                    byteNumber = 0;
                                } else {
                                    byteNumber += 1;
                                }
                            }

                            String macOTA = Integer.toHexString(0xff & byteNumber);
                            if (macOTA.length() == 1) {
                                macOTA = "0" + macOTA;
                            }
                            OTAMacString = OTAMacString + macOTA;
                        }

                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("macString", macString);
                        resultMap.put("OTAMacString", OTAMacString);

                        m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.ResultMacAddress.ordinal(), this);
                    }

                } else if (keyMark == 0x81) {

                    // Three version triples sit at bytes 4-6, 7-9 and 10-12, so at least 13 bytes
                    // are needed. They fill hardware, firmware and software in that order, and
                    // bytes 1, 2, 3 become "V1.2.3".
                    if (bytes.length > 12) {

                        Map<String, String> resultMap = new HashMap<>();
                        int offset = 4;
                        for (int i=0; i<3; i++) {

                            int ver1 = bytes[offset+i*3+0]&0xFF;
                            int ver2 = bytes[offset+i*3+1]&0xFF;
                            int ver3 = bytes[offset+i*3+2]&0xFF;

                            String version = "V" + String.valueOf(ver1) + "." + String.valueOf(ver2) + "." + String.valueOf(ver3);

                            if (i == 0) {
                                resultMap.put("hardwareVersion", version);
                            } else if (i == 1) {
                                resultMap.put("firmwareVersion", version);
                            } else if (i == 2) {
                                resultMap.put("softwareVersion", version);
                            }
                        }
                        m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.ResultAllVersion.ordinal(), this);
                    }
                }


            } else if (firstNum == 0xa2) {

                // The last byte must equal the low eight bits of the sum of all earlier bytes.
                int lastNumber = bytes[bytes.length-1]&0xFF;

                int checkNumber = 0;
                for (int i=0; i<bytes.length -1; i++) {
                    // + binds tighter than &, so this is (checkNumber + byte) & 0xFF, which keeps
                    // the running sum within 0..255 after each step. The result equals the
                    // unsigned sum mod 256, so the later % 256 changes nothing.
                    checkNumber = checkNumber+bytes[i]&0xFF;
                }

                if (lastNumber == (checkNumber%256)) {

                    List<String> ecgArray = new ArrayList<>();

                    // Byte 1 is the declared length, capped at the real array length so a larger
                    // value cannot read past the end. Samples are big-endian pairs from byte 2
                    // that stop before the final checksum byte. With a length of 8, bytes 2-5 give
                    // two samples, byte 6 is left over and byte 7 is the checksum. An empty
                    // ecgArray is still sent.
                    int allLength = Math.min(bytes[1]&0xFF, bytes.length);
                    for (int i=2; i<allLength-1; i++) {

                        if (i%2 == 0 && i < allLength-2) {

                            int hiByte = bytes[i]&0xFF;
                            int lowByte = bytes[i+1]&0xFF;

                            int ecgNumber = (hiByte<<8)+lowByte;
                            ecgArray.add(String.valueOf(ecgNumber));
                        }
                    }

                    m_protocolBaseCallBack.analyticalBleData(ecgArray, FBKResultType.FBKArmBandResultECG.ordinal(), this);

                } else {

                    // On a checksum mismatch the packet is only logged and dropped; nothing
                    // reaches the callback.
                    Log.e(TAG, "数据校验失败！！！");
                    return;
                }
            }
        }
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);

        // cmdKey must be a valid FBKArmBandCmd ordinal, or values()[cmdKey] throws. data must box
        // the type that each branch casts to, and a null in an int or boolean branch fails on
        // unboxing.
        FBKArmBandCmd myCmdKey = FBKArmBandCmd.values()[cmdKey];

        if (myCmdKey == FBKArmBandCmd.ArmBandCmdSetTime) {

            Date deviceDate = (Date)data;
            // Tracker-wide commands go into the send queue, which hands its bytes to
            // m_sendCmdCallBack and is told of successes and acks from m_analyticalCallBack.
            m_sendCommand.insertQueueData(m_commandList.setUtc(deviceDate));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdOpenRealTImeSteps) {

            boolean isOpen = (boolean)data;
            m_sendCommand.insertQueueData(m_commandList.openRealTimeSteps(isOpen));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdMaxHR) {

            int number = (int)data;
            m_sendCommand.insertQueueData(m_commandList.setHeartRateMax(number));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdEnterHRVMode) {

            boolean isOpen = (boolean)data;
            m_sendCommand.insertQueueData(m_commandList.enterHRVMode(isOpen));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdEnterSPO2Mode) {

            boolean isOpen = (boolean)data;
            m_sendCommand.insertQueueData(m_commandList.enterSPO2ModeCmd(isOpen));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdEnterTemMode) {

            boolean isOpen = (boolean) data;
            m_sendCommand.insertQueueData(m_commandList.enterTemperatureModeCmd(isOpen));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdSetHrvTime) {

            m_sendCommand.insertQueueData(m_commandList.setHrvTimeCmd((int)data));

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetDeviceSupport) {

            m_sendCommand.insertQueueData(m_commandList.getDeviceSupport());

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetTotalRecord) {

            m_sendCommand.insertQueueData(m_commandList.getTotalRecord());

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetStepRecord) {

            m_sendCommand.insertQueueData(m_commandList.getStepRecord());

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetHRRecord) {

            m_sendCommand.insertQueueData(m_commandList.getHeartRateRecord());

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdSetShock) {

            int number = (int)data;
            byte[] cmdData = m_armBandList.setShock(number);
            // Arm-band-only frames skip the queue and go straight to the WRITE0A characteristic;
            // their replies arrive on NOTIFY09 and are decoded in receiveBleData.
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetShock) {

            byte[] cmdData = m_armBandList.getShock();
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdCloseShock) {

            byte[] cmdData = m_armBandList.closeShock();
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdMaxInterval) {

            int number = (int)data;
            byte[] cmdData = m_armBandList.setMaxInterval(number);
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdLightSwitch) {

            boolean isOpen = (boolean)data;
            byte[] cmdData = m_armBandList.setLightSwitch(isOpen);
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetMacAddress) {

            byte[] cmdData = m_armBandList.getMacAddressData();
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdGetVersion) {

            byte[] cmdData = m_armBandList.getVersion();
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        } else  if (myCmdKey == FBKArmBandCmd.ArmBandCmdEnterOTA) {

            byte[] cmdData = m_armBandList.enterOTAMode();
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);

        }
    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();

        m_analytical.receiveBleError();     //清空剩余的蓝牙数据
    }

    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
        @Override
        public void writeBleData(byte[] byteData, FBKSendCommand sendCommand) {

            // Bytes from the send queue go out through the protocol callback, tagged with this
            // protocol instance rather than with the queue.
            m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolArmBand.this);
        }
    };

    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object resultData, FBKResultType resultType, FBKAnalytical analytical) {

            // When the device version arrives, protocolVersion is set to 1. The current date is
            // then passed to receiveApiCmd under the ordinal of NTrackerCmdSetTime, and
            // receiveApiCmd looks that ordinal up among the FBKArmBandCmd values.
            if (resultType == FBKResultType.ResultDeviceVersion) {

                int nowProtocolVersion = (int)resultData;
                if (nowProtocolVersion == 1 || nowProtocolVersion == 2) {
                    nowProtocolVersion = 1;
                }

                m_commandList.protocolVersion = 1;
                int cmdKey = FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal();
                Date date = new Date(System.currentTimeMillis());
                receiveApiCmd(cmdKey, date);

            } else if (resultType == FBKResultType.ResultSendSuseed) {

                // Success and ack results carry the int sequence number that the queue, or the ack
                // builder, needs.
                int sortNumber = (int)resultData;
                m_sendCommand.sendCmdSuseed(sortNumber);

            } else if (resultType == FBKResultType.ResultAck) {

                int sortNumber = (int)resultData;
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd(sortNumber));

            } else  if (resultType == FBKResultType.ResultRecordData) {

                // The status is set to BleSyncOver before the record data is delivered, so a
                // listener sees the finished state first.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolArmBand.this);
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolArmBand.this);

            }  else if (resultType == FBKResultType.ResultSyncing) {
                // The syncing result only changes the status; no data is forwarded.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolArmBand.this);
            } else {

                // Any other result type is passed on unchanged, with its ordinal as the type.
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolArmBand.this);

            }
        }
    };
}
