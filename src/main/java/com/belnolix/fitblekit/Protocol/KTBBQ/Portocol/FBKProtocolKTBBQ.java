/*
 * Drives the barbecue device over BLE: API commands arrive through receiveApiCmd, and replies
 * arrive through receiveBleData, which FBKKTBBQAnalytical decodes and reports back through
 * m_KTBBQAnalyCallBack. MAC, version and OTA frames are written at once; every other command is
 * queued and sent one at a time, with bufferData holding the one in flight. A 500 ms timer
 * rewrites that frame until an answer comes or the resend limit is hit. Either outcome goes
 * through sendCommandResult, which frees the slot, starts the next command and then notifies the
 * base callback. Queue, slot and counter are touched only under this object's lock.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Portocol;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.ArmBand.FBKProtocolArmBand;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQAnalyCallBack;
import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQAnalytical;
import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Command.FBKKTBBQCmd;
import com.belnolix.fitblekit.Protocol.KTBBQ.Command.FBKKTBBQCmdEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQCmdMark;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQCmdValue;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQResultValue;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FBKProtocolKTBBQ extends FBKProtocolBase {

    private final static String TAG = FBKProtocolArmBand.class.getSimpleName();

    private FBKKTBBQCmd m_commandList;
    private FBKKTBBQAnalytical m_analytical;
    /**
     * Commands waiting behind the one in flight, in arrival order.
     */
    private List<FBKKTBBQCmdMark> cmdQueueArray = new ArrayList<>();
    /**
     * The command in flight; a null cmdData means nothing is pending, which both the timer and
     * setBufferData check.
     */
    private FBKKTBBQCmdMark bufferData = new FBKKTBBQCmdMark();
    /**
     * The last command written. From the second write of the same command on it equals bufferData,
     * which is how resends are told apart from first sends.
     */
    private FBKKTBBQCmdMark lastSentData = new FBKKTBBQCmdMark();
    /**
     * Resends of the current frame so far, reset to 0 whenever a new command takes the slot.
     */
    private int cmdSendNumber = 0;
    /**
     * Resends allowed after the first write: with 3, a frame is written at 0, 500, 1000 and 1500
     * ms and reported as failed at about 2000 ms.
     */
    public static int COMMAND_REPEST_NUMBER = 3;
    /**
     * Restarted after every write, so each resend comes a full 500 ms after the latest write.
     */
    private Timer timeOutTimer;


    public FBKProtocolKTBBQ(FBKProtocolBaseCallBack protocolBaseCallBack){
        m_protocolBaseCallBack = protocolBaseCallBack;
        m_commandList = new FBKKTBBQCmd();
        m_analytical = new FBKKTBBQAnalytical(m_KTBBQAnalyCallBack);
        // Runs from construction but does nothing until a command fills bufferData.
        startTimer();

    }

    private void startTimer() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        timeOutTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // The timer's thread takes the same lock as the callers that queue and answer
                // commands.
                synchronized (FBKProtocolKTBBQ.this) {
                    // Null means the last command was answered, so the tick does nothing.
                    if (bufferData.getCmdData() != null) {
                        sendCommand(bufferData);
                    }
                }
            }
        };
        timeOutTimer.schedule(timerTask, 500, 500);
    }

    /**
     * Sends at once if the slot is free; otherwise the command waits until sendCommandResult pulls
     * it.
     */
    private synchronized void insertQueueData(FBKKTBBQCmdMark cmdMark) {
        cmdQueueArray.add(cmdMark);
        setBufferData();
    }


    /**
     * Callers hold the lock. The queue head is taken only when the slot is empty, so at most one
     * command is outstanding, and the counter resets so it gets the full resend count.
     */
    private void setBufferData() {
        if (bufferData.getCmdData() == null && cmdQueueArray.size() > 0) {
            cmdSendNumber = 0;
            bufferData = cmdQueueArray.get(0);
            cmdQueueArray.remove(0);
            sendCommand(bufferData);
        }
    }

    /**
     * A first send and a resend are told apart by object identity: a freshly dequeued mark differs
     * from lastSentData, so it is written without counting. Each later call raises cmdSendNumber
     * until it reaches COMMAND_REPEST_NUMBER, and after that the command is reported as failed
     * instead of written. Both call sites pass bufferData as cmdMark.
     */
    private void sendCommand(FBKKTBBQCmdMark cmdMark) {

        if (lastSentData == bufferData) {
            if (cmdSendNumber >= COMMAND_REPEST_NUMBER) {
                FBKKTBBQResultValue value = new FBKKTBBQResultValue();
                value.setChannelId(bufferData.getChannelId());
                value.setValue(-1);
                value.setResultNo(bufferData.getResultNo());
                value.setAlarmNo(-1);
                value.setStatus(false);

                sendCommandResult(value);
                // No write and no timer restart here, because sendCommandResult has already
                // cancelled the timer and moved on.
                return;
            } else {
                cmdSendNumber++;
            }
        }
        lastSentData = bufferData;

        if (cmdMark.getCmdData() != null) {
            Log.e(TAG, "******** sendCommand ----------" + FBKSpliceBle.bytesToHexString(cmdMark.getCmdData()));
            m_protocolBaseCallBack.writeBleData(cmdMark.getCmdData(), this);
        }


        startTimer();
    }

    /**
     * Ends the command in flight, whether it was answered or timed out. The slot is cleared before
     * setBufferData, so the next queued frame is written before the listener sees this result.
     * resultNo must be non-null because its ordinal becomes the key passed on.
     */
    private synchronized void sendCommandResult(FBKKTBBQResultValue resultValue) {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }

        bufferData.setCmdData(null);
        setBufferData();

        m_protocolBaseCallBack.analyticalBleData(resultValue, resultValue.getResultNo().ordinal(), this);
    }

    //region Override
    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        // Decoded results come back through m_KTBBQAnalyCallBack.
        m_analytical.receiveBleData(characteristic);
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);

        // The key indexes the enum by position; a key outside 0 to 13 throws
        // ArrayIndexOutOfBoundsException.
        FBKKTBBQCmdEnum myCmdKey = FBKKTBBQCmdEnum.values()[cmdKey];
        FBKKTBBQCmdMark cmdMark = new FBKKTBBQCmdMark();
       // These three bypass the queue and timer: each is written once to a fixed characteristic,
       // with no resend and no timeout result.
       if (myCmdKey == FBKKTBBQCmdEnum.GetMacAddress) {
            byte[] cmdData = m_commandList.getMacAddress();
            m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);
            return;
        }else if (myCmdKey == FBKKTBBQCmdEnum.GetVersion) {
           byte[] cmdData = m_commandList.getDeviceVersion();
           m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);
           return;
       } else if (myCmdKey == FBKKTBBQCmdEnum.EnterOTAMode) {
           byte[] cmdData = m_commandList.enterOTAMode();
           m_protocolBaseCallBack.writeCmdData(cmdData, FBKBleUuids.UUID_COMMON_WRITE0A, this);
           return;
       } else if (myCmdKey == FBKKTBBQCmdEnum.SetBBQTemperature) {
           // data must be an FBKKTBBQCmdValue or the cast throws. Each queued branch stores the
           // frame, the channel and the result type to report.
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.setBBQTemperature(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQTemAck);

        } else if (myCmdKey == FBKKTBBQCmdEnum.SetBBQTime) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.setBBQTime(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQTimeAck);
       } else if (myCmdKey == FBKKTBBQCmdEnum.SetBBQUnits) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.setBBQUnit(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQUnitAck);
       } else if (myCmdKey == FBKKTBBQCmdEnum.GetBBQUnits) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.getBBQUnit(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQGetUnit);
       } else if (myCmdKey == FBKKTBBQCmdEnum.GetBBQTemperature) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.getBBQTempurature(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQGetTem);
       } else if (myCmdKey == FBKKTBBQCmdEnum.DeleteTemperature) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.deleteBBQTempurature(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQDeleteTem);
       } else if (myCmdKey == FBKKTBBQCmdEnum.ReadyAlarm) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.readyAlarm(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQReadyAlarm);
       } else if (myCmdKey == FBKKTBBQCmdEnum.SetAlarmTime) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.setAlarmTime(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQSetAlarm);
       } else if (myCmdKey == FBKKTBBQCmdEnum.DeleteAlarmTime) {
           // Builds the same frame as SetAlarmTime; only the reported result type differs, so the
           // value and status in cmdValue decide what the device receives.
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.setAlarmTime(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQDeleteAlarm);
       } else if (myCmdKey == FBKKTBBQCmdEnum.GetAlarmTime) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.getAlarmTime(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQGetAlarm);
       } else if (myCmdKey == FBKKTBBQCmdEnum.GetChannelTime) {
           FBKKTBBQCmdValue cmdValue = (FBKKTBBQCmdValue)data;
           byte[] cmdData = m_commandList.getChannelTime(cmdValue);
           cmdMark.setCmdData(cmdData);
           cmdMark.setChannelId(cmdValue.getChannelId());
           cmdMark.setResultNo(FBKKTBBQResultEnum.BBQGetChannelTime);
       }

        insertQueueData(cmdMark);
    }

    @Override
    public void bleErrorReconnect() {
        // The queue, the in-flight command and the timer are left as they are.
        super.bleErrorReconnect();

    }
    //endregion Override

    private FBKKTBBQAnalyCallBack m_KTBBQAnalyCallBack = new FBKKTBBQAnalyCallBack() {

        // MAC, version and real-time data are forwarded without touching the queue. Any other
        // result type is taken as the answer to the command in flight and ends it, without
        // comparing it to that command's resultNo.
        @Override
        public void KTBBQAnalyticalData(Object resultData, FBKKTBBQResultEnum resultType, FBKKTBBQAnalytical analyticalClass) {
            if(resultType == FBKKTBBQResultEnum.BBQDeviceMac){
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolKTBBQ.this);
            }else if(resultType == FBKKTBBQResultEnum.BBQDeviceVersion){
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolKTBBQ.this);
            }else if(resultType == FBKKTBBQResultEnum.BBQRealData) {
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolKTBBQ.this);
            }else{
                // resultData must be an FBKKTBBQResultValue here or the cast throws.
                sendCommandResult((FBKKTBBQResultValue)resultData);
            }

        }
    };

}
