/*
 * Connection and sync states, passed together through one status callback.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

/**
 * 设备连接状态. The BLE controller reports the link states; the protocols report the two sync
 * states through the same status callback.
 */
public enum FBKBleDeviceStatus {
    BleConnecting,      // 正在连接
    BleConnected,       // 已连接（服务已发现）
    BleDisconnected,    // 已断开
    Blesynchronizing,   // 正在同步数据
    BleSyncOver         // 同步完成
}
