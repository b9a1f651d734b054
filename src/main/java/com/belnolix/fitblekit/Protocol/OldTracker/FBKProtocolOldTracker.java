/*
 * Connects an older wristband's BLE traffic to the generic protocol callback, in both directions.
 * Incoming notifications are routed by characteristic UUID: the FC20 stream goes to the
 * FBKOldAnalytical parser, and the others are decoded here into a find-phone flag, a real-time
 * step map or a heart-rate map. API commands store user, sleep or wheel settings, switch on FC20
 * notifications, or write a rename command. The stored settings are only sent when the parser
 * later reports an ack whose key asks for them, so they must be set before that handshake or a
 * plain ack goes out instead.
 */
package com.belnolix.fitblekit.Protocol.OldTracker;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Protocol.OldTracker.Analytical.FBKOldAnalytical;
import com.belnolix.fitblekit.Protocol.OldTracker.Analytical.FBKOldAnalyticalCallBack;
import com.belnolix.fitblekit.Protocol.OldTracker.Command.FBKOldCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FBKProtocolOldTracker extends FBKProtocolBase {

    private final static String TAG = FBKProtocolOldTracker.class.getSimpleName();

    /**
     * 老手环命令
     */
    private FBKOldCommand m_commandList;

    /**
     * 设置用户信息
     */
    private FBKParaUserInfo m_userInfo = null;

    /**
     * 睡眠设置
     */
    private FBKParaSleep m_sleepInfo = null;

    /**
     * 老手环数据解析
     */
    private FBKOldAnalytical m_analytical;

    /**
     * 骑行车轮直径
     */
    private double m_wheelDiameter = 2.096;

    /**
     * The m_oldAnalyticalCallBack field initializer runs after super() and before this body, so
     * the parser receives a non-null callback here.
     */
    public FBKProtocolOldTracker(FBKProtocolBaseCallBack baseCallBack) {
        super();
        this.m_protocolBaseCallBack = baseCallBack;
        this.m_commandList = new FBKOldCommand();
        this.m_analytical = new FBKOldAnalytical(this.m_oldAnalyticalCallBack);
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        // Notifications from any characteristic not matched below are ignored after the base class
        // has seen them.
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20))) {
            this.m_analytical.receiveOldBleData(characteristic.getValue());
        } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_OLDBAND_NOTIFYFD17))) {
            this.m_protocolBaseCallBack.analyticalBleData(true, FBKResultType.ResultFindPhone.ordinal(), this);
        } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_OLDBAND_NOTIFYFC22))) {
            byte[] bleByte = characteristic.getValue();
            // Steps are a 3-byte big-endian count in bytes 2 to 4, e.g. 0x01 0x02 0x03 gives 65536
            // + 512 + 3 = 66051; the packet needs at least 11 bytes, or these indexed reads throw.
            int step_f = bleByte[2] & 0xFF;
            int step_s = bleByte[3] & 0xFF;
            int step_t = bleByte[4] & 0xFF;
            int stepNum = (step_f << 16) + (step_s << 8) + step_t;
            int dis_f = bleByte[5] & 0xFF;
            int dis_s = bleByte[6] & 0xFF;
            int dis_t = bleByte[7] & 0xFF;
            // Distance uses the same 3-byte layout in bytes 5 to 7, scaled by 1/100000, so a raw
            // 250000 becomes 2.5.
            double disNum = ((dis_f << 16) + (dis_s << 8) + dis_t) / 100000.0;
            int cal_f = bleByte[8] & 0xFF;
            int cal_s = bleByte[9] & 0xFF;
            int cal_t = bleByte[10] & 0xFF;
            // Calories come from bytes 8 to 10 in tenths, so a raw 1234 becomes 123.4.
            double calNum = ((cal_f << 16) + (cal_s << 8) + cal_t) / 10.0;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp is in whole seconds and createTime is local wall-clock time; both are
            // taken on arrival, not from the packet, and every map value is a string.
            long timeStamps = System.currentTimeMillis() / 1000;
            Date date = new Date();
            String timeString = simpleDateFormat.format(date);
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("timeStamps", String.valueOf(timeStamps));
            resultMap.put("createTime", timeString);
            resultMap.put("steps", String.valueOf(stepNum));
            resultMap.put("calories", String.valueOf(calNum));
            resultMap.put("distance", String.valueOf(disNum));
            this.m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.ResultRealTimeSteps.ordinal(), this);
        } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_HEARTRATE_NOTIFY))) {
            Map<String, Object> resultMap = new HashMap<>();
            byte[] heartRateByte = characteristic.getValue();
            // Byte 0 is reported as dataLength and byte 1 as the heart rate, both read as
            // unsigned.
            int dataLength = heartRateByte[0] & 0xFF;
            int heartRateNumber = heartRateByte[1] & 0xFF;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long timeStamps = System.currentTimeMillis() / 1000;
            Date date = new Date();
            String timeString = simpleDateFormat.format(date);
            List<String> intervalArray = new ArrayList<String>();
            // Intervals are read only from packets with an even length above 2, so index i + 1 is
            // always in range; an odd length drops every interval. Each pair is little-endian,
            // e.g. 0x20 0x03 gives 0x0320 = 800.
            if (heartRateByte.length > 2 && heartRateByte.length % 2 == 0) {
                for (int i = 2; i < heartRateByte.length; ++i) {
                    if (i % 2 == 0) {
                        int lBit = heartRateByte[i] & 0xFF;
                        int hBit = heartRateByte[i + 1] & 0xFF;
                        String interval = String.valueOf((hBit << 8) + lBit);
                        intervalArray.add(interval);
                    }
                }
            }
            // The "interval" key is left out entirely when no pair was read.
            if (intervalArray.size() > 0) {
                resultMap.put("interval", intervalArray);
            }
            resultMap.put("timeStamps", String.valueOf(timeStamps));
            resultMap.put("createTime", timeString);
            resultMap.put("dataLength", String.valueOf(dataLength));
            resultMap.put("heartRate", String.valueOf(heartRateNumber));
            this.m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.ResultRealTimeHR.ordinal(), this);
        }
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);
        // cmdKey is an ordinal of FBKOldTrackerCmd; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        FBKOldTrackerCmd myCmdKey = FBKOldTrackerCmd.values()[cmdKey];
        if (myCmdKey == FBKOldTrackerCmd.OldTrackerCmdSetUserInfo) {
            // User and sleep settings are only stored here; they reach the band when an ack with
            // key 1 or key 7 arrives.
            this.m_userInfo = (FBKParaUserInfo)data;
        } else if (myCmdKey == FBKOldTrackerCmd.OldTrackerCmdSetSleepInfo) {
            this.m_sleepInfo = (FBKParaSleep)data;
        } else if (myCmdKey == FBKOldTrackerCmd.OldTrackerCmdSetBikeInfo) {
            // The cast unboxes a Double; any other boxed type throws ClassCastException.
            this.m_wheelDiameter = (double)data;
        } else if (myCmdKey == FBKOldTrackerCmd.OldTrackerCmdGetTotalRecord) {
            // Fetching the total record only enables FC20 notifications; the records then arrive
            // through receiveBleData and the parser.
            this.m_protocolBaseCallBack.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, true, this);
        } else if (myCmdKey == FBKOldTrackerCmd.OldTrackerCmdResetName) {
            // The encoded name goes to the common name characteristic rather than through
            // writeBleData.
            byte[] byteData = this.m_commandList.resetOldNameCmd((String)data);
            this.m_protocolBaseCallBack.writeCmdData(byteData, FBKBleUuids.UUID_COMMON_NAME, this);
        }
    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
        // The parser is told about the error after the base class handles the reconnect.
        this.m_analytical.receiveBleError();
    }

    /**
     * Every result from the parser comes back here, where acks become replies to the band and
     * other results go to the protocol callback.
     */
    private FBKOldAnalyticalCallBack m_oldAnalyticalCallBack = new FBKOldAnalyticalCallBack() {

        @Override
        public void bleAnalyticalResult(Object resultData, int keyNumber, FBKResultType resultType, FBKOldAnalytical oldAnalytical) {
            if (resultType == FBKResultType.ResultAck) {
                // For acks, resultData is a sequence number that each reply carries back to the
                // band.
                int sortNumber = (int)resultData;
                if (keyNumber == 1) {
                    // Key 1 is answered with the stored user info when one has been set, otherwise
                    // with a plain ack.
                    if (m_userInfo == null) {
                        byte[] byteData = m_commandList.ackCmd(sortNumber);
                        m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                    } else {
                        byte[] byteData = m_commandList.setUserInfo(m_userInfo, sortNumber);
                        m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                    }
                } else if (keyNumber == 2) {
                    // Key 2 is answered with the phone's current time.
                    long timeStamps = System.currentTimeMillis();
                    Date date = new Date(timeStamps);
                    byte[] byteData = m_commandList.setUtc(date, sortNumber);
                    m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                } else if (keyNumber == 7) {
                    // Key 7 sends the sleep settings together with the wheel diameter, which stays
                    // 2.096 unless OldTrackerCmdSetBikeInfo changed it.
                    if (m_sleepInfo == null) {
                        byte[] byteData = m_commandList.ackCmd(sortNumber);
                        m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                    } else {
                        byte[] byteData = m_commandList.setPramInfo(m_sleepInfo, m_wheelDiameter, sortNumber);
                        m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                    }
                } else if (keyNumber == 6) {
                    byte[] byteData = m_commandList.ackCmd(sortNumber);
                    m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                    // Key 6 is acked first, then heart-rate notifications are enabled, which feed
                    // the UUID_HEARTRATE_NOTIFY branch of receiveBleData.
                    m_protocolBaseCallBack.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY, true, FBKProtocolOldTracker.this);
                } else {
                    byte[] byteData = m_commandList.ackCmd(sortNumber);
                    m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolOldTracker.this);
                }
            } else if (resultType == FBKResultType.ResultRecordData) {
                // The sync-over status is sent before the record data itself is handed on.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolOldTracker.this);
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolOldTracker.this);
            } else if (resultType == FBKResultType.ResultSyncing) {
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolOldTracker.this);
            } else {
                // Every other result type is forwarded unchanged, identified by its ordinal.
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolOldTracker.this);
            }

        }
    };

}
