/*
 * Holds what one scan result yields for a device. The device, RSSI and advert are fixed at
 * construction. The probe flag and the decoded map are filled in later through setters and stay
 * false and null until then.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

import android.bluetooth.BluetoothDevice;

import java.util.Map;

/**
 * One scanned device: the Bluetooth device, the RSSI and advert of its latest sighting, and for a
 * KTBBQ probe the data decoded from that advert.
 */
public class FBKBleDevice {

    private BluetoothDevice bleDevice;
    private int rssi;
    private byte[] scanRecord;
    private boolean isBBODevice = false;
    private Map<String, Object> BBQInformation;

    public FBKBleDevice(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
        this.bleDevice = bleDevice;
        this.rssi = rssi;
        // The advert array is stored as passed, so it is shared with the caller.
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public boolean isBBODevice() {
        return isBBODevice;
    }

    public void setBBODevice(boolean BBODevice) {
        isBBODevice = BBODevice;
    }

    public Map<String, Object> getBBQInformation() {
        return BBQInformation;
    }

    public void setBBQInformation(Map<String, Object> BBQInformation) {
        this.BBQInformation = BBQInformation;
    }
}
