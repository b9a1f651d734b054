/*
 * Gives the characteristic UUIDs as strings in the form UUID.fromString parses, which is how the
 * controller looks characteristics up. chooseDeviceUuid maps a device type to the characteristic
 * pair its protocol frames use. The instance holds no state, so any instance answers the same.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

/**
 * Characteristic UUIDs. Standard ones use the Bluetooth SIG base; the vendor ones are the
 * library's own 128-bit values (listed in the README).
 */
public class FBKBleUuids {

    /** Bluetooth SIG characteristics */
    public static final String UUID_COMMON_POWER = "00002a19-0000-1000-8000-00805f9b34fb";       // 电量
    public static final String UUID_COMMON_FIRMVERSION = "00002a26-0000-1000-8000-00805f9b34fb"; // 固件版本
    public static final String UUID_COMMON_HARDVERSION = "00002a27-0000-1000-8000-00805f9b34fb"; // 硬件版本
    public static final String UUID_COMMON_SOFTVERSION = "00002a28-0000-1000-8000-00805f9b34fb"; // 软件版本
    public static final String UUID_COMMON_NAME = "00002a00-0000-1000-8000-00805f9b34fb";        // 设备名称
    /**
     * The standard Heart Rate Measurement characteristic; the example strap notifies on it.
     */
    public static final String UUID_HEARTRATE_NOTIFY = "00002a37-0000-1000-8000-00805f9b34fb";   // 心率
    public static final String UUID_CADENCE_NOTIFY = "00002a5b-0000-1000-8000-00805f9b34fb";     // 速度踏频
    public static final String POWER_NOTIFY_CHAR_UUID = "00002a63-0000-1000-8000-00805f9b34fb";  // 功率测量
    public static final String POWER_WRITE_NOTIFY_UUID = "00002a66-0000-1000-8000-00805f9b34fb"; // 功率控制点

    /** Old band characteristics, named by their short ids */
    public static final String UUID_OLDBAND_NOTIFYFD17 = "0000fd17-0000-1000-8000-00805f9b34fb";
    public static final String UUID_OLDBAND_NOTIFYFC22 = "0000fc22-0000-1000-8000-00805f9b34fb";
    /**
     * BleOldTracker and BleHeartRate frames are read from FC20.
     */
    public static final String UUID_OLDBAND_NOTIFYFC20 = "0000fc20-0000-1000-8000-00805f9b34fb";

    /** Vendor characteristics */
    public static final String UUID_COMMON_NOTIFY = "fb1e0001-7a3c-4e5b-9d2f-46424b424c45";   // 公共通知
    public static final String UUID_COMMON_WRITE = "fb1e0002-7a3c-4e5b-9d2f-46424b424c45";    // 公共写入
    public static final String UUID_COMMON_NOTIFY09 = "fb1e0009-7a3c-4e5b-9d2f-46424b424c45"; // OTA 通知
    public static final String UUID_COMMON_WRITE0A = "fb1e000a-7a3c-4e5b-9d2f-46424b424c45";  // OTA 写入
    public static final String UUID_KTBBQ_NOTIFY = "fb1e0101-7a3c-4e5b-9d2f-46424b424c45";
    public static final String UUID_KTBBQ_WRITE = "fb1e0102-7a3c-4e5b-9d2f-46424b424c45";
    public static final String UUID_OLDBAND_WRITE = "fb1e0201-7a3c-4e5b-9d2f-46424b424c45";
    public static final String UUID_SKIPPING_NOTIFY = "fb1e0301-7a3c-4e5b-9d2f-46424b424c45";

    /** The private version, MAC and OTA commands use the 0A/09 pair. */
    public static final String FBK_DEVICE_OTA_WRITE = UUID_COMMON_WRITE0A;
    /**
     * The OTA pair is used by more than OTA itself, as the comment above it says.
     */
    public static final String FBK_DEVICE_OTA_NOTIFY = UUID_COMMON_NOTIFY09;

    /**
     * The characteristic a device type's protocol frames go to (isWrite) or come from.
     */
    public String chooseDeviceUuid(FBKBleDeviceType type, boolean isWrite) {
        // The types are compared with ==, so a null type falls through to the common pair instead
        // of throwing.
        if (type == FBKBleDeviceType.BleKTBBQ) {
            return isWrite ? UUID_KTBBQ_WRITE : UUID_KTBBQ_NOTIFY;
        } else if (type == FBKBleDeviceType.BleOldTracker || type == FBKBleDeviceType.BleHeartRate) {
            // Example: BleHeartRate with isWrite false gives UUID_OLDBAND_NOTIFYFC20, and with
            // true gives UUID_OLDBAND_WRITE.
            return isWrite ? UUID_OLDBAND_WRITE : UUID_OLDBAND_NOTIFYFC20;
        }
        // Every other type, BleECG for instance, gets UUID_COMMON_WRITE or UUID_COMMON_NOTIFY.
        return isWrite ? UUID_COMMON_WRITE : UUID_COMMON_NOTIFY;
    }
}
