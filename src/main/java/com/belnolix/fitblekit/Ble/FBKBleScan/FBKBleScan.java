/*
 * Filters Bluetooth LE advertisements and reports matching devices to one callback. The setters
 * store name-prefix, MAC and signal-strength filters that the scan callback reads on every
 * advertisement, so changes also apply to a running scan. startScan registers one callback object
 * with the adapter, and stopScan must pass that same object to stop it. Each accepted advert
 * becomes an FBKBleDevice tagged as BBQ or not, and is then either the only entry of the shared
 * list (real-time mode) or added to it or updated in it by MAC address.
 */
package com.belnolix.fitblekit.Ble.FBKBleScan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FBKBleScan {

    private static final String TAG = FBKBleScan.class.getSimpleName();
    /**
     * The same list object is passed to every bleScanResult call, so later adverts change a list
     * that a callback kept.
     */
    private List<FBKBleDevice> deviceArray = new ArrayList<FBKBleDevice>();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bleScanner;
    private FBKBleScanCallBack scanCallBack;

    private boolean isRealTimeMode;
    private String scanName;
    /**
     * Minimum signal strength in dBm. An advert at exactly this value passes and one below it is
     * dropped: with -100, -100 passes and -101 does not.
     */
    private int scanRssi = -100;
    private String scanMacAddress;
    private boolean isOtaMode = false;

    /**
     * Built once when the object is created, so stopLeScan receives the same instance that
     * startLeScan registered.
     */
    BluetoothAdapter.LeScanCallback m_scanLeCallback = initScanLeCallback();

    public FBKBleScan() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter gives no scanner while Bluetooth is off, so startScan fetches it again while
        // it is missing. It is used only as a null check before scanning.
        bleScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * start scan
     * @param scanCallBack
     */
    public void startScan(FBKBleScanCallBack scanCallBack) {
        // A null callback makes the call do nothing: no scan starts and nothing is reported.
        if (scanCallBack == null) {return;}

        this.scanCallBack = scanCallBack;

        if (bleScanner == null) {
            bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (bleScanner != null) {
            //检测蓝牙状态
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.startLeScan(m_scanLeCallback);
            } else {
                // Only failure is reported through bleScanAvailable. A started scan is signalled
                // solely by later bleScanResult calls.
                scanCallBack.bleScanAvailable(false, this);
            }
        } else {
            scanCallBack.bleScanAvailable(false, this);
        }
    }

    /**
     * stop Scan
     */
    public void stopScan() {
        // While Bluetooth is off or no scanner was obtained, nothing is sent to the adapter.
        if (bleScanner != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(m_scanLeCallback);
        }
    }

    /**
     * loop scan device
     * @return scanCallBack
     */
    private BluetoothAdapter.LeScanCallback initScanLeCallback() {

        BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {

                final String bleName = bluetoothDevice.getName();
                // Adverts without a device name are dropped before any filter runs, even when the
                // MAC filter would match.
                if (bleName == null) return;

                // A null scanName disables this check. Otherwise it is a case-sensitive prefix
                // match.
                if ((scanName != null) && (!bleName.startsWith(scanName))) {
                    return;
                }

                // An exact, case-sensitive match on the address string. A null filter accepts any
                // address.
                if ((scanMacAddress != null) && (!bluetoothDevice.getAddress().equals(scanMacAddress))) {
                    return;
                }

                if (scanRssi > rssi) {
                    return;
                }

                //创建数据模型
                FBKBleDevice bleDevice = new FBKBleDevice(bluetoothDevice, rssi, scanRecord);

                /// BBQ device
                // A non-null map marks the advert as a BBQ device and is stored on it.
                Map<String, Object> bbqInfo = FBKSpliceBle.bleMacAddress(FBKSpliceBle.decodeManufacturerData(scanRecord));
                if  (bbqInfo!=null) {
                    bleDevice.setBBODevice(true);
                    bleDevice.setBBQInformation(bbqInfo);
                } else {
                    bleDevice.setBBODevice(false);
                }

                ///实时模式
                if (isRealTimeMode) {

                    // Real-time mode keeps only the newest accepted advert, so the reported list
                    // holds exactly one entry.
                    deviceArray.clear();
                    deviceArray.add(bleDevice);
                    scanCallBack.bleScanResult(deviceArray, FBKBleScan.this);

                } else {
                    int indexNumber = deviceInRow(bluetoothDevice, deviceArray);

                    // A new MAC is appended and a known MAC is overwritten in place, so entries
                    // keep the order in which they were first seen and each address appears once.
                    if (indexNumber == -1) {

                        deviceArray.add(bleDevice);
                    } else {
                        deviceArray.set(indexNumber, bleDevice);
                    }
                    scanCallBack.bleScanResult(deviceArray, FBKBleScan.this);
                }

            }
        };

        return scanCallback;
    }

    /**
     * find device row
     * @param device
     * @param deviceArray
     * @return
     */
    private int deviceInRow(BluetoothDevice device, List<FBKBleDevice> deviceArray){
        // Linear search by MAC address. It returns the index of the first match, or -1 when no
        // entry matches.
        int row = -1;

        String deviceMacAddress = device.getAddress();
        for (int i = 0; i<deviceArray.size(); i++) {
            FBKBleDevice fbkBleDevice = deviceArray.get(i);
            String listMacAddress = fbkBleDevice.getBleDevice().getAddress();

            if (deviceMacAddress.equals(listMacAddress)) {
                row = i;
                break;
            }
        }
        return row;
    }

    /**
     * get set
     */
    // real time
    public void setRealTimeMode(boolean realTimeMode) {
        this.isRealTimeMode = realTimeMode;
    }

    // name prefix
    public void setScanName(String scanName) {
        this.scanName = scanName;
    }
    public String getScanName() {
        return this.scanName;
    }
    // rssi threshold
    public void setScanRssi(int scanRssi) {
        this.scanRssi = scanRssi;
    }
    public int getScanRssi() {
        return this.scanRssi;
    }

    // MacAddress
    public void setScanMacAddress(String scanMacAddress) {
        this.scanMacAddress = scanMacAddress;
    }
    public String getScanMacAddress() {
        return this.scanMacAddress;
    }
    // OTA mode
    public void setOtaMode(boolean otaMode) {
        this.isOtaMode = otaMode;
    }
    public boolean isOtaMode() {
        return this.isOtaMode;
    }
}
