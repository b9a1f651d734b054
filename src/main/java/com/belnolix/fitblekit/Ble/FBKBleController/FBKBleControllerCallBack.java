/*
 * Interface through which the controller hands its owner every link event, read or notified value,
 * write outcome and decoded advert. Each method receives the controller itself, so one listener
 * can serve several controllers.
 */
package com.belnolix.fitblekit.Ble.FBKBleController;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

/**
 * What the BLE controller reports to its owner.
 */
public interface FBKBleControllerCallBack {

    /** A link error, or Bluetooth switched off; BleDisconnected follows it. */
    void bleConnectError(String error, FBKBleController bleController);

    /**
     * The controller reports BleConnecting for each connection request, BleConnected after
     * discovery and BleDisconnected whenever a link ends.
     */
    void bleConnectStatus(FBKBleDeviceStatus connectStatus, FBKBleController bleController);

    /** Whether the device took a write. */
    void bleWriteDataResult(boolean result, FBKBleController bleController);

    /** A characteristic value that was read or notified. */
    void bleConnectResult(BluetoothGattCharacteristic characteristic, FBKBleController bleController);

    /** Information that needs no action, such as a characteristic the device does not have. */
    void bleConnectInfo(String infoMsg, FBKBleController bleController);

    /** Data decoded from the connected device's adverts. */
    void bleBroadcastData(Object data, FBKBleController bleController);
}
