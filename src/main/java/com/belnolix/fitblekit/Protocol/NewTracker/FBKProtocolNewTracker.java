/*
 * Connects a BLE fitness tracker to the app's protocol callback. Notifications on the common
 * characteristic go to an FBKAnalytical parser, and heart-rate notifications are decoded here into
 * a map of strings. API command keys are turned into byte commands by FBKCommandList and queued on
 * FBKSendCommand, whose writes go out through the base callback. Parser results feed back into
 * this loop: a device-version result queues a clock sync, and send-success and ACK results drive
 * the sender. The sit and water switch flags are shared state, because each change resends both
 * together.
 */
package com.belnolix.fitblekit.Protocol.NewTracker;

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
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaAlarm;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaNotice;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSitWater;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *  手环协议
 */
public class FBKProtocolNewTracker extends FBKProtocolBase {

    private static final String TAG = FBKProtocolNewTracker.class.getSimpleName();

    /**
     * Builds every outgoing byte command and the ACK replies, and holds the protocol version the
     * commands use.
     */
    private FBKCommandList m_commandList;
    /**
     * Queues byte commands and hands each one to m_sendCmdCallBack for writing.
     */
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;

    /**
     * Last sit switch state requested through receiveApiCmd. It starts false and is always sent
     * paired with m_waterSwitch.
     */
    private boolean m_sitSwitch;    //久坐开关状态
    private boolean m_waterSwitch;  //喝水开关状态

    public FBKProtocolNewTracker(FBKProtocolBaseCallBack protocolBaseCallBack) {
        super();
        m_protocolBaseCallBack = protocolBaseCallBack;
        m_commandList = new FBKCommandList();
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical = new FBKAnalytical(m_analyticalCallBack);
        m_sitSwitch = false;
        m_waterSwitch = false;
    }


    /**
     * Passes each command's bytes from the sender to the base callback, with this protocol object
     * as the source.
     */
    private  FBKSendCmdCallBack m_sendCmdCallBack  = new FBKSendCmdCallBack() {
        @Override
        public void writeBleData(byte[] byteData, FBKSendCommand sendCommand) {
            m_protocolBaseCallBack.writeBleData(byteData,FBKProtocolNewTracker.this);
        }
    };

    /**
     * Sends each parsed result from FBKAnalytical either back into the send loop or on to the app.
     * resultType.ordinal() is passed as the int type code.
     */
    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object resultData, FBKResultType resultType, FBKAnalytical analyticalClass) {

            // A device-version result makes the tracker's clock get set to the phone's current
            // time. This goes through receiveApiCmd, the same path as an API SetTime call, so it
            // is queued like any other command.
            if(resultType == FBKResultType.ResultDeviceVersion){

                int nowProtocolVersion = (int)resultData;

                if (nowProtocolVersion == 1 || nowProtocolVersion == 2 ){
                    nowProtocolVersion = 1;
                }

                m_commandList.protocolVersion = 1;

                int cmdKey = FBKNewTrackerCmd.NTrackerCmdSetTime.ordinal();

                long timeStamps = System.currentTimeMillis();

                Date date = new Date(timeStamps);

                receiveApiCmd(cmdKey,date);

            }else if(resultType == FBKResultType.ResultSendSuseed){

                // For these result types resultData holds a boxed Integer sequence number, and the
                // cast unboxes it.
                int sortNumber = (int)resultData;

                m_sendCommand.sendCmdSuseed(sortNumber);
            }
            //ACK应答
            else if (resultType == FBKResultType.ResultAck){

                int sortNumber = (int)resultData;

                // The ACK bytes for this sequence number are built by the command list and sent
                // through the sender.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd(sortNumber));//发送ACK应答

            }else if (resultType == FBKResultType.ResultRecordData){

                // The sync-over status is reported before the record itself, so listeners see the
                // end of syncing first.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.BleSyncOver,FBKProtocolNewTracker.this);
                m_protocolBaseCallBack.analyticalBleData(resultData,resultType.ordinal(),FBKProtocolNewTracker.this);

            }else if (resultType == FBKResultType.ResultSyncing){
                // Only a status change is reported here, and no data is forwarded.
                m_protocolBaseCallBack.synchronizationStatus(FBKBleDeviceStatus.Blesynchronizing,FBKProtocolNewTracker.this);
            }

           else{
                m_protocolBaseCallBack.analyticalBleData(resultData,resultType.ordinal(),FBKProtocolNewTracker.this);
           }
        }
    };

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);

        // The UUID strings are parsed on every notification. Characteristics matching neither UUID
        // are ignored after the base class sees them.
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))){

            m_analytical.receiveBleData(characteristic.getValue());
        }
        else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_HEARTRATE_NOTIFY))){


            // Every value in this map is a String. The interval key is present only when at least
            // one RR interval was decoded.
            Map<String,Object> resultMap = new HashMap<String,Object>();

            //原始数据
            byte[] heartRateByte = characteristic.getValue();
            //数据长度
            int  dataLength = 0xff & heartRateByte[0];
            //心率
            int heartRateNumber = 0xff & heartRateByte[1];


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Seconds since the epoch, from a separate clock read than the formatted createTime.
            // createTime uses the default time zone.
            long timeStamps = System.currentTimeMillis()/1000;//时间戳
            Date date = new Date();
            String timeString = dateFormat.format(date);

            List<String> intervalArray = new ArrayList<>();
            // Intervals are decoded only when the total length is even, so no pair runs past the
            // end; an odd length yields no intervals at all. Each pair from index 2 is
            // little-endian. For bytes [4, 72, 0x20, 0x03], i=2 gives low 32 and high 3, so
            // (3<<8)+32 = 800.
            if (heartRateByte.length > 2){
                if (heartRateByte.length%2 == 0){
                    for (int i = 2; i < heartRateByte.length; i++) {
                        if (i%2 == 0){

                            int lowByte = 0xff & heartRateByte[i];
                            int hiByte = 0xff & heartRateByte[i+1];

                            String interval = String.valueOf((hiByte << 8)+lowByte);

                            intervalArray.add(interval);
                        }
                    }
                }
            }
            //interval
            if (intervalArray.size() > 0){
                resultMap.put("interval",intervalArray);
            }
            resultMap.put("timeStamps",String.valueOf(timeStamps));
            resultMap.put("createTime",timeString);
            resultMap.put("dataLength",String.valueOf(dataLength));
            resultMap.put("heartRate",String.valueOf(heartRateNumber));
            m_protocolBaseCallBack.analyticalBleData(resultMap,
                    FBKResultType.ResultRealTimeHR.ordinal(),
                    FBKProtocolNewTracker.this);
        }
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);

        // cmdKey must be an ordinal of FBKNewTrackerCmd, or values()[cmdKey] throws. Keys with no
        // branch below queue nothing.
        FBKNewTrackerCmd myCmdKey = FBKNewTrackerCmd.values()[cmdKey];

            if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetTime){

                // data must be the type each branch casts to. A wrong type throws
                // ClassCastException, and null throws when a primitive is unboxed.
                Date deviceDate = (Date)data;
                m_sendCommand.insertQueueData(m_commandList.setUtc(deviceDate));
            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetUserInfo){

                FBKParaUserInfo myUserInfo = (FBKParaUserInfo)data;

                m_sendCommand.insertQueueData(m_commandList.setUserInfo(myUserInfo));
            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetSleepInfo){

                FBKParaSleep mySleepInfo = (FBKParaSleep)data;
                m_sendCommand.insertQueueData(m_commandList.setSleepInfo(mySleepInfo));
            }
             else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetWaterInfo){

                 FBKParaSitWater myWaterInfo = (FBKParaSitWater)data;

                 // The water settings are queued first, then the combined switch command carrying
                 // both flags. Example: enabling sit and then sending water with its switch off
                 // gives a second switch command of sit=true, water=false.
                 m_sendCommand.insertQueueData(m_commandList.setWaterInfo(myWaterInfo));

                 m_waterSwitch = myWaterInfo.isSwitchStatus();
                 m_sendCommand.insertQueueData(m_commandList.setWaterAndSitSwitch(m_sitSwitch,m_waterSwitch));
            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetSitInfo){

                FBKParaSitWater mySitInfo = (FBKParaSitWater)data;

                m_sendCommand.insertQueueData(m_commandList.setSitInfo(mySitInfo));

                // Mirrors the water branch: the sit flag is updated, and m_waterSwitch keeps its
                // last requested value, which is false if it was never set.
                m_sitSwitch = mySitInfo.isSwitchStatus();
                m_sendCommand.insertQueueData(m_commandList.setWaterAndSitSwitch(m_sitSwitch,m_waterSwitch));
            }
        else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetNoticeInfo){

                FBKParaNotice myNoticeInfo = (FBKParaNotice)data;
                m_sendCommand.insertQueueData(m_commandList.setNoticeInfo(myNoticeInfo));
            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetAlarmInfo){

                List<FBKParaAlarm> myAlarmList = (List<FBKParaAlarm>)data;

                // Alarm commands can span several byte arrays. Each is queued in list order, and
                // an empty list queues nothing.
                List<byte[]> alarmByteList = m_commandList.setAlarmInfo(myAlarmList);

                for (int i=0 ; i < alarmByteList.size() ; i++){
                    m_sendCommand.insertQueueData(alarmByteList.get(i));
                }
            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetBikeInfo){

                // data must be a Double; an Integer here throws ClassCastException at the unboxing
                // cast.
                double wheelDiameter = (double)data;
                m_sendCommand.insertQueueData(m_commandList.setBikeWhellDiameter(wheelDiameter));

            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetHRMax){

                int heartRateMax = (int)data;
                m_sendCommand.insertQueueData(m_commandList.setHeartRateMax(heartRateMax));
            }
        else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdSetANTInfo){
            int ANTLevel = (int)data;
            m_sendCommand.insertQueueData(m_commandList.setANTLevel(ANTLevel));

        }
        else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdOpenRealTImeSteps){

                // The Open branches cast data to Boolean and queue a single command built from
                // that flag.
                boolean isOpen = (boolean)data;
                m_sendCommand.insertQueueData(m_commandList.openRealTimeSteps(isOpen));
            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdOpenTakePhoto){

                boolean isOpen = (boolean)data;
                m_sendCommand.insertQueueData(m_commandList.openTakePhoto(isOpen));

            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdOpenHRMode){

                boolean isOpen = (boolean)data;
                m_sendCommand.insertQueueData(m_commandList.openHeartRateMode(isOpen));

            }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdOpenANCSMode){
                boolean isOpen = (boolean)data;
                m_sendCommand.insertQueueData(m_commandList.openANCSMode(isOpen));
            }
           else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetDeviceSupport){

                // The Get branches ignore data and queue one fixed request each.
                m_sendCommand.insertQueueData(m_commandList.getDeviceSupport());
           }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetBeforeUtc){
                m_sendCommand.insertQueueData(m_commandList.getBeforeUtc());
            }
        else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetTotalRecord){

                m_sendCommand.insertQueueData(m_commandList.getTotalRecord());
           }
               else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetStepRecord){

                m_sendCommand.insertQueueData(m_commandList.getStepRecord());
           }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetSleepRecord){

                m_sendCommand.insertQueueData(m_commandList.getSleepRecord());
           }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetHRRecord){

                m_sendCommand.insertQueueData(m_commandList.getHeartRateRecord());
           }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetBikeRecord){

                m_sendCommand.insertQueueData(m_commandList.getBikeRecord());
           }
            else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetTrainRecord){
                m_sendCommand.insertQueueData(m_commandList.getTrainRecord());
           }
        else if (myCmdKey == FBKNewTrackerCmd.NTrackerCmdGetEverydayRecord){
            m_sendCommand.insertQueueData(m_commandList.getEverydayRecord());
        }



    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
        // After the base class handles the error, the parser is told of it as well.
        m_analytical.receiveBleError();
    }

}
