/*
 * In chooseDeviceUuid only BleKTBBQ, BleOldTracker and BleHeartRate get their own characteristics,
 * and the controller listens to adverts only for BleKTBBQ.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

/**
 * 设备类型. It picks the device protocol, the characteristics subscribed on connection and the
 * write characteristic.
 */
public enum FBKBleDeviceType {
    BleNewTracker,
    BleNewScale,
    BleBikeComputer,
    BleArmBand,
    BleKettleBell,
    BleHubConfig,
    BleBoxing,
    BleCadence,
    BleSkipping,
    BleOldTracker,
    BleHeartRate,
    BleKTBBQ,
    BlePower,
    BleECG
}
