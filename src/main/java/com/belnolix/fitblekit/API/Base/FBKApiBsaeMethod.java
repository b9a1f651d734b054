/*
 * Base for the device API classes. It holds the FBKManagerController that a subclass constructor
 * creates and forwards connection, broadcast-receiver, characteristic read/notify/write and
 * common-info requests to it. None of these methods return device data; values come back through
 * the subclass's controller listener. That listener can call commonCmdResult to route private info
 * and isBleConnected to turn a status into the isConnected flag. Every method dereferences the
 * controller, so it must be set before any call.
 */
package com.belnolix.fitblekit.API.Base;

import android.bluetooth.BluetoothDevice;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class, provide the underlying data monitoring
 * */
public class FBKApiBsaeMethod {

    /**
     * debug key
     * */
    private static final String TAG = FBKApiBsaeMethod.class.getSimpleName();
    /**
     * Never assigned here; each subclass sets it in its constructor.
     */
    protected FBKManagerController m_managerController;

    /**
     * Is connected
     * */
    public Boolean isConnected = false;

    /**
     * Select Bluetooth for connection
     * @param device - BluetoothDevice
     * */
    public void connecBluetooth(BluetoothDevice device) {
        m_managerController.connecBluetooth(device);
    }

    /**
     * Connect to blue thooth through the Mac address
     * */
    public void connecBluetooth(String macAddress) {
        m_managerController.connecBluetooth(macAddress);
    }

    /**
     * Disconnect to Bluetooth
     * */
    public void disconnectBle() {
        m_managerController.disconnectBle();
    }

    /**
     * Register broadcast receiver
     * */
    public void registerBleListenerReceiver() {
        m_managerController.registerBleListenerReceiver();
    }

    /**
     * Unregister broadcast receiver
     * */
    public void unregisterBleListenerReceiver() {
        m_managerController.unregisterBleListenerReceiver();
    }

    /**
     * Read a characteristic value
     * */
    public void readCharacteristicValue(String uuid) {
        m_managerController.readCharacteristicValue(uuid);
    }

    /**
     * Monitor bluetooth read channel data to receive characteristic
     * */
    public void setCharacteristicNotification(String uuid, boolean enable) {
        m_managerController.setCharacteristicNotification(uuid, enable);
    }

    /**
     * Sending data to bluetooth
     * */
    public void writeToBle(String uuid, byte[] bytes) {
        m_managerController.writeToBle(uuid, bytes);
    }

    /**
     * Get the BluetoothDevice
     * */
    public BluetoothDevice getBluetoothDevice() {
        return m_managerController.getBluetoothDevice();
    }

    /*
     * 蓝牙通用命令
     * */

    /**
     * Get battery power
     * */
    public void readDeviceBatteryPower() {
        // Reads the common battery characteristic. The value is delivered later through the
        // controller listener, which for the arm band is a ResultPower result; the version reads
        // below work the same way.
        m_managerController.readCharacteristicValue(FBKBleUuids.UUID_COMMON_POWER);
    }

    /**
     * Get the firmware version
     * */
    public void readFirmwareVersion() {
        m_managerController.readCharacteristicValue(FBKBleUuids.UUID_COMMON_FIRMVERSION);
    }

    /**
     * Get the hardware version
     * */
    public void readHardwareVersion() {
        m_managerController.readCharacteristicValue(FBKBleUuids.UUID_COMMON_HARDVERSION);
    }

    /**
     * Get the software version
     * */
    public void readSoftwareVersion() {
        m_managerController.readCharacteristicValue(FBKBleUuids.UUID_COMMON_SOFTVERSION);
    }

    public void getPrivateVersion() {
        m_managerController.getPrivateVersion();
    }

    public void getPrivateMacAddress() {
        m_managerController.getPrivateMacAddress();
    }

    public void enterOTAMode() {
        m_managerController.enterOTAMode();
    }

    /**
     * Routes a private-info result by its "key" entry: "0" goes to privateVersion, "1" goes to
     * privateMacAddress, and any other or missing key is dropped without a callback.
     */
    public void commonCmdResult(Map<String, String> resultMap, final FBKApiBsaeCallBack baseCallBack) {

        // Works on a copy, so the caller's map is left untouched and the callback gets every entry
        // except the routing key; for example, a map holding "key" = "1" plus two other entries
        // reaches privateMacAddress with just those two.
        Map<String, String> putMap = new HashMap<>();
        putMap.putAll(resultMap);
        putMap.remove("key");

        String keyString = resultMap.get("key");
        if (keyString != null) {
            if (keyString.equals("0")) {
                baseCallBack.privateVersion(putMap, FBKApiBsaeMethod.this);

            } else if (keyString.equals("1")) {
                baseCallBack.privateMacAddress(putMap, FBKApiBsaeMethod.this);
            }
        }
    }

    public boolean isBleConnected(FBKBleDeviceStatus status) {
        // Connected, synchronizing and sync-over all count as connected; every other status, null
        // included, returns false.
        if (status == FBKBleDeviceStatus.BleConnected || status == FBKBleDeviceStatus.Blesynchronizing || status == FBKBleDeviceStatus.BleSyncOver) {
            return true;
        } else {
            return false;
        }
    }
}
