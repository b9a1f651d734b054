/*
 * Runs the boxing data link in both directions. App commands become packets in FBKCommandList and
 * are queued in FBKSendCommand, which writes each packet back out through the shared callback.
 * Notify bytes are parsed by FBKAnalytical. Its results either steer the sender (send success,
 * ack), report sync status, or are forwarded to the app. The first device version result sets the
 * protocol version and queues a time sync using the phone clock.
 */
package com.belnolix.fitblekit.Protocol.Boxing;

import android.bluetooth.BluetoothGattCharacteristic;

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

import java.util.Date;
import java.util.UUID;

/**
 * 拳击数据传输协议
 */

public class FBKProtocolBoxing extends FBKProtocolBase {

    private static final String TAG = FBKProtocolBoxing.class.getSimpleName();
    private FBKCommandList m_commandList;
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;
    /**
     * Every queued packet reaches the shared callback tagged with this protocol instance.
     */
    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {

        @Override
        public void writeBleData(byte[] byteData, FBKSendCommand command) {//发送的数据写入到蓝牙（单个包）
            m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolBoxing.this);
        }
    };
    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object resultData, FBKResultType resultType, FBKAnalytical analytical) {
            // Any reported version leads to protocolVersion 1, followed by an immediate time-set
            // request.
            if (resultType == FBKResultType.ResultDeviceVersion) {//获取第一次版本数据
                int nowProtocolVersion = (Integer) resultData;
                if (nowProtocolVersion == 1 || nowProtocolVersion == 2) {
                    nowProtocolVersion = 1;
                }
                m_commandList.protocolVersion = 1;
                int cmdKey = FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal();
                long timeStamps = System.currentTimeMillis();
                Date date = new Date(timeStamps);
                // Reuses the normal command path, so the time packet is built and queued like an
                // app request.
                FBKProtocolBoxing.this.receiveApiCmd(cmdKey, date);
            } else if (resultType == FBKResultType.ResultSendSuseed) {//回调发送包配对成功
                int sortNumber = (Integer) resultData;
                // Hands the sort number of the acknowledged packet back to the sender.
                m_sendCommand.sendCmdSuseed(sortNumber);
            } else if (resultType == FBKResultType.ResultAck) {//回调发送Ack命令
                int sortNumber = (Integer) resultData;
                // The device asked for an ack. The ack bytes for that sort number are built and
                // sent with sendAckCommand instead of the command queue.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd(sortNumber));
            } else if (resultType == FBKResultType.ResultRecordData) {//数据同步完毕
                // The sync-finished status goes out before the record payload.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver, FBKProtocolBoxing.this);
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolBoxing.this);
            } else if (resultType == FBKResultType.ResultSyncing) {//正在同步
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing, FBKProtocolBoxing.this);
            } else {
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolBoxing.this);
            }
        }
    };

    /**
     * The callback must be assigned before the sender and parser exist, because their callbacks
     * forward to it.
     */
    public FBKProtocolBoxing(FBKProtocolBaseCallBack protocolBaseCallBack) {
        m_protocolBaseCallBack = protocolBaseCallBack;
        m_commandList = new FBKCommandList();
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical = new FBKAnalytical(m_analyticalCallBack);
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        // Battery and version characteristics are decoded by the base class; only notify data is
        // parsed here.
        super.receiveBleData(characteristic);
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))) {//蓝牙通知到的数据
            m_analytical.receiveBleData(characteristic.getValue());
        }
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);
        // Only ordinals 0 and 1 are valid; any other cmdKey throws ArrayIndexOutOfBoundsException.
        FBKBoxingCmd myCmdKey = FBKBoxingCmd.values()[cmdKey];
        if (myCmdKey == FBKBoxingCmd.BoxingCmdSetTime) {//设置UTC时间
            // data must be a Date for this key; any other type throws ClassCastException.
            Date deviceDate = (Date) data;
            m_sendCommand.insertQueueData(m_commandList.setUtc(deviceDate));
        } else if (myCmdKey == FBKBoxingCmd.BoxingCmdGetTotalRecord) {
            // Takes no payload, so data is ignored here.
            m_sendCommand.insertQueueData(m_commandList.getTotalRecord());
        }
    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
        // Lets the parser react to the BLE error and reconnect.
        m_analytical.receiveBleError();
    }
}
