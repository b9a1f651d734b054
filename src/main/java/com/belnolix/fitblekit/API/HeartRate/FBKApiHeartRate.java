/*
 * Adapts a manager controller set to the heart-rate device type to the app's
 * FBKApiHeartRateCallBack, and adds two commands taken from the old tracker command set.
 * Controller events pass through the anonymous listener, which refreshes the inherited isConnected
 * flag, forwards errors, status and common results, and routes each decoded result by its
 * FBKResultType to the matching app method. Real-time heart rate and records are forwarded as
 * plain Objects, so callers must know their runtime types. Commands go out through receiveApiCmd
 * with an ordinal key and a string payload; both return nothing, so any reply can only come back
 * through the listener.
 */
package com.belnolix.fitblekit.API.HeartRate;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.OldTracker.FBKOldTrackerCmd;

import java.util.Map;

public class FBKApiHeartRate extends FBKApiBsaeMethod {
    private final static String TAG = FBKApiHeartRate.class.getSimpleName();

    /**
     * 回调实例
     */
    protected FBKApiHeartRateCallBack m_apiHeartRateCallBack;

    /**
     * 管理实例，负责 API 与 manage controller 之间的交互
     * 处理绝大部分 BLE 到 API 的返回结果
     */
    protected FBKManagerControllerCallBack m_managerControllerCallBack = new FBKManagerControllerCallBack() {
        @Override
        public void bleConnectError(String error, FBKManagerController manager) {
            m_apiHeartRateCallBack.bleConnectError(error, FBKApiHeartRate.this);
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus status, FBKManagerController manager) {
            // No data buffer is kept here, so a status event only refreshes the connection flag
            // before being forwarded.
            isConnected = isBleConnected(status);
            m_apiHeartRateCallBack.bleConnectStatus(status, FBKApiHeartRate.this);
        }

        @Override
        public void bleWriteDataResult(boolean result, FBKManagerController manager) {
        }

        @Override
        public void bleCommonResult(Object result, FBKManagerController manager) {
            /*BLE返回Api公共结果*/
            commonCmdResult((Map) result, m_apiHeartRateCallBack);
        }

        @Override
        public void bleConnectResult(Object result, int resultKey, FBKManagerController manager) {
            // Maps the key by ordinal, as in the ECG listener: an out-of-range key throws, and
            // unmatched types are ignored.
            FBKResultType resultItem = FBKResultType.values()[resultKey];
            if (resultItem == FBKResultType.ResultPower){
                Integer power = (Integer) result;
                m_apiHeartRateCallBack.batteryPower(power,FBKApiHeartRate.this);
            }
            else if (resultItem == FBKResultType.ResultFirmVersion){
                String version = (String) result;
                m_apiHeartRateCallBack.firmwareVersion(version,FBKApiHeartRate.this);
            }
            else if (resultItem == FBKResultType.ResultHardVersion){
                String version = (String) result;
                m_apiHeartRateCallBack.hardwareVersion(version,FBKApiHeartRate.this);
            }
            else if (resultItem == FBKResultType.ResultSoftVersion){
                String version = (String) result;
                m_apiHeartRateCallBack.softwareVersion(version,FBKApiHeartRate.this);
            }
            else if (resultItem == FBKResultType.ResultRealTimeHR){
                m_apiHeartRateCallBack.realTimeHeartRate(result,FBKApiHeartRate.this);
            }
            else if (resultItem == FBKResultType.ResultRecordData){
                m_apiHeartRateCallBack.heartRateRecord(result,FBKApiHeartRate.this);
            }
        }
    };


    /**
     * 初始换资源
     * @param context app请放入application context
     * @param apiHeartRateCallBack 回调函数
     */
    public FBKApiHeartRate(Context context, FBKApiHeartRateCallBack apiHeartRateCallBack) {
        m_managerController = new FBKManagerController(context, m_managerControllerCallBack);
        m_managerController.setDeviceType(FBKBleDeviceType.BleHeartRate);
        m_apiHeartRateCallBack = apiHeartRateCallBack;
    }

    public void getHeartRateRecord() {
        // The command key is the ordinal of an old tracker command, and the payload is left as an
        // empty string.
        int cmdKey = FBKOldTrackerCmd.OldTrackerCmdGetTotalRecord.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }

    public void resetDeviceName(String hexNewName) {
        // The new name is handed to the controller unchanged; no encoding or length check happens
        // here.
        int cmdKey = FBKOldTrackerCmd.OldTrackerCmdResetName.ordinal();
        m_managerController.receiveApiCmd(cmdKey, hexNewName);
    }

}
