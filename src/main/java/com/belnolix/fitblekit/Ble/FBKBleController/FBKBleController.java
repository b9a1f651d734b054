/*
 * Holds one GATT client and the state of its link. connecBluetooth opens the client, and the GATT
 * callbacks move it on to service discovery and BleConnected. Read, write and notification
 * requests become operation objects: addOperation queues them, nextOperation starts them, and the
 * matching GATT callback calls operationDone to release the next one. Every way a link ends goes
 * through endLink, which closes the client, empties the queue and reports BleDisconnected.
 * Callbacks from any client other than the current one are ignored. Shared state is guarded by the
 * instance monitor, which the public methods and the binder-thread callbacks both take.
 */
package com.belnolix.fitblekit.Ble.FBKBleController;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One GATT link. BleConnected is reported once the services are discovered. Reads, writes and
 * notification switches go through one queue and run one at a time, each after the callback of
 * the one before; a characteristic is looked up by UUID across all discovered services.
 *
 * While a KTBBQ device is connected its adverts are listened to as well: each scan runs for
 * BROADCAST_TIME_OUT seconds and is then started again, and an advert's decoded data is handed on
 * when the mean RSSI of the device's last BROADCAST_SCAN_NUM adverts is at least
 * BROADCAST_RSSI_NUM.
 */
public class FBKBleController {

    private static final String TAG = FBKBleController.class.getSimpleName();
    /**
     * The standard Client Characteristic Configuration descriptor; writing it switches
     * notifications on or off on the device side.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** 广播扫描时间，单位秒 */
    public int BROADCAST_TIME_OUT = 10;
    /** 广播信号下限 (dBm) */
    public int BROADCAST_RSSI_NUM = -100;
    /** 信号取平均的广播个数 */
    public int BROADCAST_SCAN_NUM = 3;

    /**
     * One queued GATT operation. start returns false when nothing was started, so no callback
     * will follow.
     */
    private interface FBKBleOperation {
        /**
         * Called with the current client while m_isBusy is set; returning true means a GATT
         * callback will later call operationDone.
         */
        boolean start(BluetoothGatt gatt);
    }

    private Context m_context;
    private FBKBleControllerCallBack m_controllerCallBack;
    /**
     * The default adapter, taken at construction; it is used both to look devices up by address
     * and to run the advert scans.
     */
    private BluetoothAdapter m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Bound to the main looper; the scan restart is posted here.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper());
    private FBKBleDeviceType m_deviceType;
    private BluetoothDevice m_bluetoothDevice;
    /**
     * Set as soon as a connection is asked for and cleared only in endLink. The callbacks compare
     * the client they were given against it, so events from a closed client are dropped.
     */
    private BluetoothGatt m_bluetoothGatt;
    /**
     * True only between a successful service discovery and endLink; it gates both queuing and
     * advert listening.
     */
    private boolean m_isConnected = false;
    /**
     * Decides whether a later drop of the link is reported as an error; it is reset on each new
     * connection.
     */
    private boolean m_isUserDisconnect = false;
    /**
     * True while one operation is in flight; while it is set, queued operations wait.
     */
    private boolean m_isBusy = false;
    /**
     * Guards the register and unregister calls, since Android throws IllegalArgumentException when
     * a receiver that is not registered is unregistered.
     */
    private boolean m_isReceiverRegistered = false;
    /**
     * A FIFO queue: operations start in the order they were added.
     */
    private LinkedList<FBKBleOperation> m_operationArray = new LinkedList<>();
    /**
     * The RSSI values of the connected device's latest adverts, oldest first, with at most
     * max(BROADCAST_SCAN_NUM, 1) entries.
     */
    private List<Integer> m_rssiArray = new ArrayList<>();

    public FBKBleController(Context context, FBKBleControllerCallBack controllerCallBack) {
        m_context = context;
        m_controllerCallBack = controllerCallBack;
    }

    /**
     * Read on service discovery and at the end of a link, to decide whether adverts are listened
     * to; set it before connecting.
     */
    public void setDeviceType(FBKBleDeviceType deviceType) {
        m_deviceType = deviceType;
    }

    public BluetoothDevice getBluetoothDevice() {
        return m_bluetoothDevice;
    }

    /**
     * Ends any current link first.
     */
    public synchronized void connecBluetooth(BluetoothDevice bluetoothDevice) {
        // A link that is still open ends without an error, so the listener sees BleDisconnected
        // for it before BleConnecting for the new one.
        endLink(null);
        m_bluetoothDevice = bluetoothDevice;
        m_isUserDisconnect = false;
        m_controllerCallBack.bleConnectStatus(FBKBleDeviceStatus.BleConnecting, this);
        // autoConnect false makes a direct connection attempt over LE. This method holds the
        // monitor, so the connection callback, which takes it too, always finds the new client
        // already stored.
        m_bluetoothGatt = bluetoothDevice.connectGatt(m_context, false, m_gattCallBack, BluetoothDevice.TRANSPORT_LE);
    }

    public void connecBluetooth(String macAddress) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        connecBluetooth(m_bluetoothAdapter.getRemoteDevice(macAddress));
    }

    /**
     * Ends the link and reports BleDisconnected.
     * @param isUserDisconnect true when the app asks for it; false reports the end as a link error
     */
    public synchronized void disconnectBle(boolean isUserDisconnect) {
        m_isUserDisconnect = isUserDisconnect;
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
        }
        // Closing here sets m_bluetoothGatt to null, so the disconnect callback that follows fails
        // the identity check and BleDisconnected is reported only once. When there is no link,
        // nothing is reported.
        endLink(isUserDisconnect ? null : "Bluetooth is disconnected");
    }

    public void registerBleListenerReceiver() {
        if (!m_isReceiverRegistered) {
            m_context.registerReceiver(m_bleReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            m_isReceiverRegistered = true;
        }
    }

    public void unregisterBleListenerReceiver() {
        if (m_isReceiverRegistered) {
            m_context.unregisterReceiver(m_bleReceiver);
            m_isReceiverRegistered = false;
        }
    }

    public void readCharacteristicValue(final String uuid) {
        addOperation(new FBKBleOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
                // The characteristic is looked up when the operation starts, not when it is
                // queued. A missing characteristic or a refused read returns false, so the queue
                // moves on.
                return characteristic != null && gatt.readCharacteristic(characteristic);
            }
        });
    }

    /**
     * Switches the notification (or indication, for a characteristic that only indicates) on or
     * off, locally and in the device's 0x2902 descriptor.
     */
    public void setCharacteristicNotification(final String uuid, final boolean enable) {
        addOperation(new FBKBleOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
                // The local switch must succeed before the descriptor is written.
                if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor == null) {
                    return false;
                }
                // Example: a characteristic with PROPERTY_INDICATE only gets
                // ENABLE_INDICATION_VALUE, while one with both notify and indicate gets
                // ENABLE_NOTIFICATION_VALUE.
                boolean isIndicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
                if (!enable) {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                } else if (isIndicate) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                // onDescriptorWrite releases the queue when this write completes.
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    public void writeToBle(final String uuid, final byte[] data) {
        addOperation(new FBKBleOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
                if (characteristic == null) {
                    return false;
                }
                // The data is set on the characteristic only when the operation starts;
                // onCharacteristicWrite then reports the result and releases the queue.
                characteristic.setValue(data);
                return gatt.writeCharacteristic(characteristic);
            }
        });
    }

    /**
     * Without a link the operation is dropped and reported as information only, since commands
     * such as the old tracker's may come while disconnected.
     */
    private synchronized void addOperation(FBKBleOperation operation) {
        // This also drops requests made while connecting, before services are discovered.
        if (!m_isConnected) {
            m_controllerCallBack.bleConnectInfo("Bluetooth is disconnected", this);
            return;
        }
        m_operationArray.add(operation);
        nextOperation();
    }

    private synchronized void nextOperation() {
        // The loop keeps an operation that fails to start from stalling the queue. For example,
        // with a read of a missing characteristic followed by a write, the read returns false,
        // busy is cleared and the write starts in the same call. The loop stops once an operation
        // is in flight.
        while (!m_isBusy && m_bluetoothGatt != null && !m_operationArray.isEmpty()) {
            FBKBleOperation operation = m_operationArray.poll();
            m_isBusy = true;
            if (!operation.start(m_bluetoothGatt)) {
                m_isBusy = false;
            }
        }
    }

    /**
     * Called from the GATT callbacks on the binder thread once an operation's result has arrived.
     */
    private synchronized void operationDone() {
        m_isBusy = false;
        nextOperation();
    }

    private BluetoothGattCharacteristic findCharacteristic(String uuid) {
        UUID characteristicUuid = UUID.fromString(uuid);
        // The first service holding the UUID wins, in the order the client lists its services; it
        // is only called from an operation's start, when the client is set.
        for (BluetoothGattService service : m_bluetoothGatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        m_controllerCallBack.bleConnectInfo("Characteristic not found: " + uuid, this);
        return null;
    }

    /**
     * Closes the GATT client and reports BleDisconnected, after the error if there is one. Does
     * nothing when there is no link.
     */
    private synchronized void endLink(String error) {
        if (m_bluetoothGatt == null) {
            return;
        }
        // Scanning stops before the client closes, so no restart is left pending for a link that
        // has ended.
        stopBroadcastListening();
        m_bluetoothGatt.close();
        // Clearing the client makes any late callback from it fail the identity check.
        m_bluetoothGatt = null;
        m_isConnected = false;
        m_isBusy = false;
        // Busy and the queue are reset so the next link starts with nothing pending.
        m_operationArray.clear();
        // The error goes out before the status, so the listener learns the reason first.
        if (error != null) {
            m_controllerCallBack.bleConnectError(error, this);
        }
        m_controllerCallBack.bleConnectStatus(FBKBleDeviceStatus.BleDisconnected, this);
    }

    private BluetoothGattCallback m_gattCallBack = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (FBKBleController.this) {
                // Events from a client that has already been closed or replaced are dropped.
                if (gatt != m_bluetoothGatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!gatt.discoverServices()) {
                        endLink("Service discovery failed");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    endLink(m_isUserDisconnect ? null : "Bluetooth link lost, status " + status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (FBKBleController.this) {
                if (gatt != m_bluetoothGatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // The client is asked to disconnect before it is closed.
                    gatt.disconnect();
                    endLink("Service discovery failed");
                    return;
                }
                // Operations are accepted only from this point, and BleConnected is reported only
                // once discovery has succeeded.
                m_isConnected = true;
                m_controllerCallBack.bleConnectStatus(FBKBleDeviceStatus.BleConnected, FBKBleController.this);
                startBroadcastListening();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications do not take part in the queue and are not synchronized; they are
            // handed on straight away.
            if (gatt == m_bluetoothGatt) {
                m_controllerCallBack.bleConnectResult(characteristic, FBKBleController.this);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The newer form of the callback passes the value separately; copying it into the
            // characteristic lets the listener read it through getValue as in the older form.
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != m_bluetoothGatt) {
                return;
            }
            // A failed read reports nothing, but it still releases the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                m_controllerCallBack.bleConnectResult(characteristic, FBKBleController.this);
            }
            operationDone();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            characteristic.setValue(value);
            onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != m_bluetoothGatt) {
                return;
            }
            // Success and failure are both reported before the next operation starts.
            m_controllerCallBack.bleWriteDataResult(status == BluetoothGatt.GATT_SUCCESS, FBKBleController.this);
            operationDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write's status is ignored; only the queue is released.
            if (gatt == m_bluetoothGatt) {
                operationDone();
            }
        }
    };

    /**
     * Tells the listener when Bluetooth is switched off, which also ends any link.
     */
    private BroadcastReceiver m_bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing the default, ERROR, matches neither branch, so nothing is
            // reported.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                synchronized (FBKBleController.this) {
                    // With a link, endLink reports the error and BleDisconnected. Without one, the
                    // same pair is reported directly.
                    if (m_bluetoothGatt != null) {
                        endLink("Bluetooth is turned off");
                    } else {
                        m_controllerCallBack.bleConnectError("Bluetooth is turned off", FBKBleController.this);
                        m_controllerCallBack.bleConnectStatus(FBKBleDeviceStatus.BleDisconnected, FBKBleController.this);
                    }
                }
            } else if (state == BluetoothAdapter.STATE_ON) {
                // Only information: no reconnection is tried.
                m_controllerCallBack.bleConnectInfo("Bluetooth is turned on", FBKBleController.this);
            }
        }
    };

    /************************************** KTBBQ 广播数据 **************************************/
    private BluetoothAdapter.LeScanCallback m_broadcastCallBack = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan is not filtered, so every advert nearby comes through here;
            // receiveBroadcast keeps only the connected device's.
            receiveBroadcast(device, rssi, scanRecord);
        }
    };

    /**
     * Stops the running scan and starts a fresh one. startBroadcastListening checks the link and
     * the type again, so the chain ends once the link is gone.
     */
    private Runnable m_broadcastRestart = new Runnable() {
        @Override
        public void run() {
            synchronized (FBKBleController.this) {
                m_bluetoothAdapter.stopLeScan(m_broadcastCallBack);
                startBroadcastListening();
            }
        }
    };

    private void startBroadcastListening() {
        if (m_isConnected && m_deviceType == FBKBleDeviceType.BleKTBBQ) {
            m_bluetoothAdapter.startLeScan(m_broadcastCallBack);
            // BROADCAST_TIME_OUT is read each time; 10 gives a restart after 10000 ms.
            m_handler.postDelayed(m_broadcastRestart, BROADCAST_TIME_OUT * 1000L);
        }
    }

    private void stopBroadcastListening() {
        // Clearing the RSSI window means a new link averages only its own adverts.
        if (m_deviceType == FBKBleDeviceType.BleKTBBQ) {
            m_handler.removeCallbacks(m_broadcastRestart);
            m_bluetoothAdapter.stopLeScan(m_broadcastCallBack);
            m_rssiArray.clear();
        }
    }

    private synchronized void receiveBroadcast(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // m_bluetoothDevice is set whenever m_isConnected is true, so the address comparison never
        // sees null.
        if (!m_isConnected || !device.getAddress().equals(m_bluetoothDevice.getAddress())) {
            return;
        }
        m_rssiArray.add(rssi);
        // Example with BROADCAST_SCAN_NUM 3 and BROADCAST_RSSI_NUM -100: after adverts at -70,
        // -80, -95 and -120 the window is -80, -95, -120, whose mean of -98.3 passes. A further
        // -110 makes it -95, -120, -110, whose mean of -108.3 is dropped. A value of 0 or less
        // acts as a window of 1.
        while (m_rssiArray.size() > Math.max(BROADCAST_SCAN_NUM, 1)) {
            m_rssiArray.remove(0);
        }
        double rssiSum = 0;
        for (int rssiNumber : m_rssiArray) {
            rssiSum += rssiNumber;
        }
        if (rssiSum / m_rssiArray.size() < BROADCAST_RSSI_NUM) {
            return;
        }
        Map<String, Object> broadcastMap = FBKSpliceBle.bleMacAddress(FBKSpliceBle.decodeManufacturerData(scanRecord));
        // When the decoded advert yields no map, nothing is reported.
        if (broadcastMap != null) {
            m_controllerCallBack.bleBroadcastData(broadcastMap, this);
        }
    }
}
