/*
 * Events a FBKManagerController reports to its owner: link errors and status, parsed device
 * results tagged by kind, and version/MAC replies through bleCommonResult, each with the reporting
 * controller.
 */
package com.belnolix.fitblekit.Manager;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

public interface FBKManagerControllerCallBack {
    void bleConnectError(String error, FBKManagerController controller);

    void bleConnectStatus(FBKBleDeviceStatus connectStatus, FBKManagerController controller);

    void bleWriteDataResult(boolean result, FBKManagerController controller);

    /**
     * The resultKey says which result kind the result holds.
     */
    void bleConnectResult(Object result, int resultKey, FBKManagerController controller);

    void bleCommonResult(Object result, FBKManagerController controller);
}
