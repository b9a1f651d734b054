package com.belnolix.fitblekit.Manager;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

/**
 * Each callback passes the controller, so one listener can serve several devices.
 */
public interface FBKManagerControllerCallBack {
    void bleConnectError(String error, FBKManagerController controller);

    void bleConnectStatus(FBKBleDeviceStatus connectStatus, FBKManagerController controller);

    void bleWriteDataResult(boolean result, FBKManagerController controller);

    /**
     * The method says which result kind the object holds.
     */
    void bleConnectResult(Object characteristic, int method, FBKManagerController controller);

    void bleCommonResult(Object characteristic, FBKManagerController controller);
}
