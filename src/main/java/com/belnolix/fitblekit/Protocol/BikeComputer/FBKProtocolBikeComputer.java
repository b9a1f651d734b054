/*
 * Runs the bike-computer data link in both directions. For outgoing commands, FBKCommandList
 * builds the byte packets and FBKSendCommand queues them, and each packet comes back through
 * m_sendCmdCallBack to the shared callback for writing. Incoming notify bytes go to FBKAnalytical,
 * whose results return through m_analyticalCallBack. There, send-success and ack results drive the
 * sender, sync results become status changes, and everything else is forwarded as
 * analyticalBleData. The first device version result fixes the protocol version and queues a time
 * sync with the phone clock.
 */
package com.belnolix.fitblekit.Protocol.BikeComputer;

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
 * 单车数据传输协议
 */

public class FBKProtocolBikeComputer extends FBKProtocolBase {

    private static final String TAG = FBKProtocolBikeComputer.class.getSimpleName();
    /**
     * Builds command byte packets, including ack replies, for the protocol version set on it.
     */
    private FBKCommandList m_commandList;
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;
    /**
     * Bridges the sender to the shared callback, so every packet is written with this protocol
     * instance as its source.
     */
    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {

        @Override
        public void writeBleData(byte[] byteData, FBKSendCommand command) {//发送的数据写入到蓝牙（单个包）
            m_protocolBaseCallBack.writeBleData(byteData,FBKProtocolBikeComputer.this);
        }
    };
    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object resultData, FBKResultType resultType, FBKAnalytical analytical) {
            // The protocol version is set to 1 whatever the device reports, and a time-set command
            // follows.
            if (resultType == FBKResultType.ResultDeviceVersion){//获取第一次版本数据
                int nowProtocolVersion = (Integer)resultData;
                if (nowProtocolVersion == 1 || nowProtocolVersion == 2){
                    nowProtocolVersion = 1;
                }
                m_commandList.protocolVersion = 1;
                int cmdKey = FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal();
                long timeStamps = System.currentTimeMillis();
                Date date = new Date(timeStamps);
                // Goes through receiveApiCmd, so the time command is built and queued like a
                // request from the app.
                FBKProtocolBikeComputer.this.receiveApiCmd(cmdKey,date);
            }else if (resultType == FBKResultType.ResultSendSuseed){//回调发送包配对成功
                int sortNumber = (Integer)resultData;
                // The parser has matched a device reply to the sort number of a sent packet, and
                // that number is handed back to the sender.
                m_sendCommand.sendCmdSuseed(sortNumber);
            }else if (resultType == FBKResultType.ResultAck){//回调发送Ack命令
                int sortNumber = (Integer)resultData;
                // The device wants an acknowledgement for the packet it sent. The ack for that
                // sort number goes out through sendAckCommand rather than insertQueueData.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd(sortNumber));
            }else if (resultType == FBKResultType.ResultRecordData){//数据同步完毕
                // BleSyncOver is reported before the record data is delivered, so listeners see
                // the status change first.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver,FBKProtocolBikeComputer.this);
                m_protocolBaseCallBack.analyticalBleData(resultData,resultType.ordinal(),FBKProtocolBikeComputer.this);
            }else if (resultType == FBKResultType.ResultSyncing){//正在同步
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing,FBKProtocolBikeComputer.this);
            }else {
                m_protocolBaseCallBack.analyticalBleData(resultData,resultType.ordinal(),FBKProtocolBikeComputer.this);
            }
        }
    };

    /**
     * The callback is stored first because both inner callbacks dereference m_protocolBaseCallBack
     * once the sender or parser starts calling them.
     */
    public FBKProtocolBikeComputer(FBKProtocolBaseCallBack protocolBaseCallBack){
        m_protocolBaseCallBack = protocolBaseCallBack;
        m_commandList = new FBKCommandList();
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical = new FBKAnalytical(m_analyticalCallBack);
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        // The base class handles battery and version characteristics; only the common notify
        // characteristic feeds the parser.
        super.receiveBleData(characteristic);
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))) {//蓝牙通知到的数据
            m_analytical.receiveBleData(characteristic.getValue());
        }
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);
        // cmdKey is an FBKBikeComputerCmd ordinal. Any value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        FBKBikeComputerCmd myCmdKey = FBKBikeComputerCmd.values()[cmdKey];
        if (myCmdKey == FBKBikeComputerCmd.BikeComputerCmdSetTime) {//设置UTC时间
            Date deviceDate = (Date) data;
            m_sendCommand.insertQueueData(m_commandList.setUtc(deviceDate));
        }else if(myCmdKey == FBKBikeComputerCmd.BikeComputerCmdGetFitList){//获取fit文件的列表
            m_sendCommand.insertQueueData(m_commandList.getFitNameList());
        }else if(myCmdKey == FBKBikeComputerCmd.BikeComputerCmdGetFitFile){//获取指定的fit文件
            m_sendCommand.insertQueueData(m_commandList.getFitFile((String)data));
        }else if(myCmdKey == FBKBikeComputerCmd.BikeComputerCmdDeleteFit){//删除fit文件
            // The three delete keys share deleteFitFile and differ only in the mode argument: 1, 2
            // or 3.
            m_sendCommand.insertQueueData(m_commandList.deleteFitFile((String)data,1));
        }else if(myCmdKey == FBKBikeComputerCmd.BikeComputerCmdDeleteFitHis){//删除已传文件
            m_sendCommand.insertQueueData(m_commandList.deleteFitFile((String)data,2));
        }else if(myCmdKey == FBKBikeComputerCmd.BikeComputerCmdDeleteFitAll){//删除全部文件
            m_sendCommand.insertQueueData(m_commandList.deleteFitFile((String)data,3));
        }else if(myCmdKey == FBKBikeComputerCmd.BikeComputerCmdSetZone){//设置时区
            // data must be an Integer; a null unboxes into a NullPointerException.
            m_sendCommand.insertQueueData(m_commandList.setFitTimeZone((Integer)data));
        }
    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
        // After a BLE error and reconnect, the parser is told so it can handle any partly received
        // data.
        m_analytical.receiveBleError();
    }
}
