/*
 * Wraps a manager controller set to the ECG device type and turns its callbacks into calls on the
 * app's FBKApiECGCallBack, each passing this API instance. The constructor gives the controller
 * the anonymous listener below, so connection events, common results and decoded data flow
 * controller, listener, app. Status events also set the inherited isConnected flag, and ECG
 * batches are collected in m_ECGArray until a disconnect empties it.
 */
package com.belnolix.fitblekit.API.ECG;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FBKApiECG extends FBKApiBsaeMethod {
    private final static String TAG = FBKApiECG.class.getSimpleName();
    /**
     * Grows with every ECG batch received; only the BleDisconnected status clears it, so it can
     * hold samples from many batches of one session.
     */
    private List<String> m_ECGArray = new ArrayList<>(); //ECG

    /**
     * 回调实例
     */
    protected FBKApiECGCallBack m_apiECGCallBack;

    /**
     * 管理实例，负责 API 与 manage controller 之间的交互
     * 处理绝大部分 BLE 到 API 的返回结果
     */
    protected FBKManagerControllerCallBack m_managerControllerCallBack = new FBKManagerControllerCallBack() {
        @Override
        public void bleConnectError(String error, FBKManagerController manager) {
            m_apiECGCallBack.bleConnectError(error, FBKApiECG.this);
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus status, FBKManagerController manager) {
            isConnected = isBleConnected(status);
            if (status == FBKBleDeviceStatus.BleDisconnected){
               // Clearing happens only on BleDisconnected, so buffered samples survive every other
               // status change.
               m_ECGArray.clear();
            }
            m_apiECGCallBack.bleConnectStatus(status, FBKApiECG.this);
        }

        @Override
        public void bleWriteDataResult(boolean result, FBKManagerController manager) {
        }

        @Override
        public void bleCommonResult(Object result, FBKManagerController manager) {
            /*BLE返回Api公共结果*/
            commonCmdResult((Map) result, m_apiECGCallBack);
        }

        @Override
        public void bleConnectResult(Object result, int resultKey, FBKManagerController manager) {
            // resultKey is used as an ordinal of FBKResultType: key 0 selects the first constant,
            // and a key outside the enum's range throws ArrayIndexOutOfBoundsException. Result
            // types with no branch below are dropped silently.
            FBKResultType resultItem = FBKResultType.values()[resultKey];
            if (resultItem == FBKResultType.ResultPower){
                Integer power = (Integer) result;
                m_apiECGCallBack.batteryPower(power,FBKApiECG.this);
            }
            else if (resultItem == FBKResultType.ResultFirmVersion){
                String version = (String) result;
                m_apiECGCallBack.firmwareVersion(version,FBKApiECG.this);
            }
            else if (resultItem == FBKResultType.ResultHardVersion){
                String version = (String) result;
                m_apiECGCallBack.hardwareVersion(version,FBKApiECG.this);
            }
            else if (resultItem == FBKResultType.ResultSoftVersion){
                String version = (String) result;
                m_apiECGCallBack.softwareVersion(version,FBKApiECG.this);
            }
            else if (resultItem == FBKResultType.FBKArmBandResultECG){
                // The unchecked cast expects a List of String for this type; the same list object
                // is both buffered and handed to the app.
                List<String> listECG = (List<String>) result;
                m_ECGArray.addAll(listECG);
                m_apiECGCallBack.realTimeECG(listECG,FBKApiECG.this);
            }
        }
    };


    /**
     * 初始换资源
     * @param context app请放入application context
     * @param apiECGCallBack 回调函数
     */
    public FBKApiECG(Context context, FBKApiECGCallBack apiECGCallBack) {
        // Field initializers run before the constructor body, so the listener already exists when
        // the controller is built here.
        m_managerController = new FBKManagerController(context, m_managerControllerCallBack);
        m_managerController.setDeviceType(FBKBleDeviceType.BleECG);
        m_apiECGCallBack = apiECGCallBack;
    }
}
