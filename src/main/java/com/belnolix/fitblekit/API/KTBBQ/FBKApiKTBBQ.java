/*
 * Exposes the KTBBQ barbecue probe as a Bluetooth API built on the shared FBKManagerController.
 * Each public command method packs its arguments into an FBKKTBBQCmdValue (value, channel, status)
 * and sends it with receiveApiCmd under the ordinal of an FBKKTBBQCmdEnum entry. Replies come back
 * through the anonymous controller callback stored in m_managerControllerCallBack. It sorts each
 * reply by its runtime type and result key, then forwards it to the FBKApiKTBBQCallBack supplied
 * to the constructor. The inherited isConnected flag is refreshed on every connection status
 * change.
 */
package com.belnolix.fitblekit.API.KTBBQ;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Command.FBKKTBBQCmdEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQCmdValue;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQResultValue;

import java.util.Map;

/**
 * Adds probe-specific commands and result routing to the base API. It relies on the inherited
 * m_managerController, isConnected and commonCmdResult.
 */
public class FBKApiKTBBQ extends FBKApiBsaeMethod {
    /**
     * Receives every forwarded event. It is never null-checked, so a null listener throws
     * NullPointerException on the first event the controller reports.
     */
    protected FBKApiKTBBQCallBack m_apiKTBBQCallBack;

    /**
     * FITBLEKIT API - FBKApiKTBBQ 功能：初始化
     * @param context   应用程序上下文
     * @param callBack  回调
     */
    public FBKApiKTBBQ(Context context, FBKApiKTBBQCallBack callBack){
        // Java runs field initializers before the constructor body, so m_managerControllerCallBack
        // already holds the anonymous listener here and not null.
        m_managerController = new FBKManagerController(context,m_managerControllerCallBack);
        // Sets the KTBBQ device type on the controller straight after creating it, before any
        // command method can run.
        m_managerController.setDeviceType(FBKBleDeviceType.BleKTBBQ);
        // Stored after the controller exists, and read only from inside the controller callbacks.
        m_apiKTBBQCallBack = callBack;
    }

    /**
     * FITBLEKIT API - editDefaultPara 功能：修改默认参数
     * @param scanTime      扫描时间
     * @param rssiLevel     外设信号
     * @param avgNum        第三个默认参数
     */
    public void editDefaultPara(int scanTime, int rssiLevel, int avgNum) {
        // Passes the three values to the controller unchanged; nothing is validated here.
        m_managerController.editDefaultPara(scanTime,rssiLevel,avgNum);
    }

    /**
     * 获取MAC地址
     */
    public void getMacAddress(){
        // Parameterless commands send an empty string in place of an FBKKTBBQCmdValue payload. The
        // reply arrives as BBQDeviceMac.
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.GetMacAddress.ordinal(),"");
    }
    /**
     * 获取外设固件版本
     */
    public void getDeviceVersion(){
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.GetVersion.ordinal(),"");
    }

    /**
     * Overrides the base method so that OTA entry goes out under the KTBBQ command enum. Like the
     * MAC and version queries, it sends no payload object.
     */
    @Override
    public void enterOTAMode() {
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.EnterOTAMode.ordinal(),"");
    }
    /**
     * 设置BBQ温度
     * @param temperature         温度值
     * @param sensorNo            温度探针编号
     * @param isSetMaxTemperature 是否是设置最大温度
     */
    public void setBBQTemperature(int temperature,int sensorNo,boolean isSetMaxTemperature){
        // A fresh payload is built for each call, so nothing is shared between commands. For
        // example, setBBQTemperature(200, 2, true) sends value 200, channel 2 and status 1.
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        object.setValue(temperature);
        object.setChannelId(sensorNo);
        // The boolean becomes the status field: 1 for the maximum temperature, 0 otherwise. The
        // BBQTemAck reply reports it back through isMax.
        if (isSetMaxTemperature){
            object.setValueStatus(1);
        }else{
            object.setValueStatus(0);
        }
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.SetBBQTemperature.ordinal(),object);
    }
    /**
     * 设置BBQ时间
     * @param second        时间值
     * @param sensorNo      传感器编号
     */
    public void setBBQTime(int second,int sensorNo){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        object.setValue(second);
        object.setChannelId(sensorNo);
        // Time settings always send status 0.
        object.setValueStatus(0);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.SetBBQTime.ordinal(),object);
    }
    /**
     * 设置BBQ传感器单位
     * @param units         单位
     * @param sensorNo      传感器编号
     */
    public void setBBQUnit(FBKKTBBQUnits units,int sensorNo){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        // The unit goes out as its ordinal, C as 0 and F as 1, which is the same mapping used to
        // decode BBQGetUnit. Reordering the FBKKTBBQUnits enum changes the numbers both sent and
        // read.
        object.setValue(units.ordinal());
        object.setChannelId(sensorNo);
        object.setValueStatus(0);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.SetBBQUnits.ordinal(),object);
    }
    /**
     * 获取BBQ传感器单位
     * @param sensorNo      传感器编号
     */
    public void getBBQUnit(int sensorNo){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        // Queries send a fixed value of 1. Only the channel, and for temperatures the status, vary
        // between calls.
        object.setValue(1);
        object.setChannelId(sensorNo);
        object.setValueStatus(0);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.GetBBQUnits.ordinal(),object);
    }
    /**
     * 获取BBQ设置温度值
     * @param sensorNo              传感器编号
     * @param isGetMaxTemperature   是否获取最大温度值
     */
    public void getBBQTemperature(int sensorNo, boolean isGetMaxTemperature){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        // The status selects which stored temperature is queried, using the same 1/0 encoding as
        // setBBQTemperature.
        object.setValue(1);
        object.setChannelId(sensorNo);
        if (isGetMaxTemperature){
            object.setValueStatus(1);
        }else{
            object.setValueStatus(0);
        }
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.GetBBQTemperature.ordinal(),object);
    }
    /**
     * 删除BBQ设置温度值
     * @param sensorNo              传感器编号
     * @param isGetMaxTemperature   是否删除最大温度值
     */
    public void deleteBBQTemperature(int sensorNo, boolean isGetMaxTemperature){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        // Delete uses the same value, channel and status layout as the temperature query. Only the
        // command ordinal differs.
        object.setValue(1);
        object.setChannelId(sensorNo);
        if (isGetMaxTemperature){
            object.setValueStatus(1);
        }else{
            object.setValueStatus(0);
        }
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.DeleteTemperature.ordinal(),object);
    }
    /**
     * 准备设置定时器
     */
    public void readyAlarm(){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        object.setValue(1);
        // Every alarm command fixes the channel at 1. That is why the alarm callbacks carry no
        // channel number.
        object.setChannelId(1);
        object.setValueStatus(0);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.ReadyAlarm.ordinal(),object);
    }
    /**
     * 设置定时器
     * @param time            时间数值
     */
    public void setAlarmTime(int time){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        object.setValue(time);
        object.setChannelId(1);
        // Setting the alarm is the only alarm command that sends status 1. ReadyAlarm,
        // DeleteAlarmTime and GetAlarmTime all send 0.
        object.setValueStatus(1);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.SetAlarmTime.ordinal(),object);
    }
    /**
     * 删除定时器
     */
    public void deleteAlarmTime(){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        // Unlike the other alarm commands, delete sends value 0 instead of 1.
        object.setValue(0);
        object.setChannelId(1);
        object.setValueStatus(0);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.DeleteAlarmTime.ordinal(),object);
    }
    /**
     * 获取定时器时间
     */
    public void getAlarmTime(){
        FBKKTBBQCmdValue object = new FBKKTBBQCmdValue();
        object.setValue(1);
        object.setChannelId(1);
        object.setValueStatus(0);
        m_managerController.receiveApiCmd(FBKKTBBQCmdEnum.GetAlarmTime.ordinal(),object);
    }


    /** 管理代理回调 **/
    protected FBKManagerControllerCallBack m_managerControllerCallBack = new FBKManagerControllerCallBack() {
        @Override
        public void bleConnectError(String result, FBKManagerController api) {
            m_apiKTBBQCallBack.bleConnectError(result,FBKApiKTBBQ.this);
        }
        @Override
        public void bleConnectStatus(FBKBleDeviceStatus result, FBKManagerController api) {
            // The inherited flag is recomputed before the listener is called, so it is already
            // current inside bleConnectStatus.
            isConnected = isBleConnected(result);
            m_apiKTBBQCallBack.bleConnectStatus(result,FBKApiKTBBQ.this);
        }
        @Override
        public void bleWriteDataResult(boolean result, FBKManagerController api) {}
        @Override
        public void bleCommonResult(Object result, FBKManagerController api) {
            // The result is cast to Map, which throws ClassCastException for any other type. The
            // base class then handles it together with this listener.
            commonCmdResult((Map)result, m_apiKTBBQCallBack);
        }
        @Override
        public void bleConnectResult(Object result, int resultKey, FBKManagerController manager) {
            // Battery and version reads come from the base protocol as an Integer or a String,
            // under FBKResultType ordinals. The probe's own results are a Map or an
            // FBKKTBBQResultValue.
            if (!(result instanceof Map) && !(result instanceof FBKKTBBQResultValue)) {
                // Indexes FBKResultType by the key, which throws if the key is out of range. A
                // matching ResultPower result that is not an Integer, or a version result that is
                // not a String, fails its cast. Any other key is dropped at the return below.
                FBKResultType resultItem = FBKResultType.values()[resultKey];
                if (resultItem == FBKResultType.ResultPower)
                    m_apiKTBBQCallBack.batteryPower((Integer) result, FBKApiKTBBQ.this);
                else if (resultItem == FBKResultType.ResultFirmVersion)
                    m_apiKTBBQCallBack.firmwareVersion((String) result, FBKApiKTBBQ.this);
                else if (resultItem == FBKResultType.ResultHardVersion)
                    m_apiKTBBQCallBack.hardwareVersion((String) result, FBKApiKTBBQ.this);
                else if (resultItem == FBKResultType.ResultSoftVersion)
                    m_apiKTBBQCallBack.softwareVersion((String) result, FBKApiKTBBQ.this);
                return;
            }
            // The resultKey argument indexes FBKKTBBQResultEnum. A value outside its range throws
            // ArrayIndexOutOfBoundsException.
            FBKKTBBQResultEnum resultCmd=FBKKTBBQResultEnum.values()[resultKey];
            // The MAC and version checks are separate ifs rather than part of the chain below. For
            // a BBQDeviceMac result, the first if fires and the following branches then match
            // nothing, so only one callback runs.
            if (resultCmd == FBKKTBBQResultEnum.BBQDeviceMac)           //外设MAC地址
                m_apiKTBBQCallBack.deviceMacAddress(result,FBKApiKTBBQ.this);
            if (resultCmd == FBKKTBBQResultEnum.BBQDeviceVersion)       //外设固件版本
                m_apiKTBBQCallBack.deviceVersion(result,FBKApiKTBBQ.this);
            //实时测量数据
            if (resultCmd == FBKKTBBQResultEnum.BBQRealData)//实时传输数据
                m_apiKTBBQCallBack.realTimeData(result,FBKApiKTBBQ.this);
            else if (resultCmd == FBKKTBBQResultEnum.BBQTemAck){//设置温度返回
                // Each acknowledgement branch casts to FBKKTBBQResultValue. A Map arriving under
                // one of these keys throws ClassCastException.
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.setTemperatureResult(object.isStatus(),object.getChannelId(),object.isMax(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQTimeAck){//设置时间返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.setTimeResult(object.isStatus(),object.getChannelId(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQUnitAck){//设置单位返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.setUnitResult(object.isStatus(),object.getChannelId(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQGetUnit){//获取单位返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                // The device value is used as an index: 0 gives C, 1 gives F, and anything else
                // throws. A query the probe left unanswered (status false) gives no unit.
                FBKKTBBQUnits unit = object.isStatus() ? FBKKTBBQUnits.values()[object.getValue()] : null;
                // A unit of null reaches the listener whenever the status is false.
                m_apiKTBBQCallBack.getUnitResult(unit,object.getChannelId(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQGetTem){//获取温度返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                // Unlike the other acknowledgements, this branch passes no status: it forwards the
                // stored value as the temperature, even when the probe reports a failure.
                m_apiKTBBQCallBack.getTemperatureResult(object.getValue(),object.getChannelId(),object.isMax(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQDeleteTem){//删除温度返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.deleteTemperatureResult(object.isStatus(),object.getChannelId(),object.isMax(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQReadyAlarm){//准备定时器返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.readyAlarmResult(object.isStatus(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQSetAlarm){//设置定时器返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.setAlarmResult(object.isStatus(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQDeleteAlarm){//删除定时器返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                m_apiKTBBQCallBack.deleteAlarmResult(object.isStatus(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQGetAlarm){//获取定时器返回
                FBKKTBBQResultValue object = (FBKKTBBQResultValue)result;
                // Only alarm number 0 counts as deleted. The time value is passed through raw
                // either way, along with the status.
                boolean isDelete = false;
                if (object.getAlarmNo() == 0)//0表示删除
                    isDelete = true;
                m_apiKTBBQCallBack.getAlarmResult(object.isStatus(),isDelete,object.getValue(),FBKApiKTBBQ.this);
            }else if (resultCmd == FBKKTBBQResultEnum.BBQGetChannelTime){//获取传感器时间返回

            }
        }
    };
}
