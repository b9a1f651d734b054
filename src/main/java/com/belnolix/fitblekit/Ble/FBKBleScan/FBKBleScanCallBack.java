package com.belnolix.fitblekit.Ble.FBKBleScan;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;

import java.util.List;

/**
 * bleScanAvailable is only sent false, when scanning cannot start. bleScanResult gets the
 * scanner's own changing list.
 */
public interface FBKBleScanCallBack {

    /**
     * ble device available or not
     * @param availableBle
     * @param bleScan
     */
    void bleScanAvailable(Boolean availableBle, FBKBleScan bleScan);

    /**
     * nearby ble device
     * @param bleDevices
     * @param bleScan
     */
    void bleScanResult(List<FBKBleDevice> bleDevices, FBKBleScan bleScan);
}
