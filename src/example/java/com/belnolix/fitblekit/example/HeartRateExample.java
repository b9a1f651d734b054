/*
 * Drives the heart-rate API against a simulated strap in one test method. It builds the strap's
 * GATT service and makes the shadow device hand that service to any GATT opened to it. It then
 * connects through the API and plays the device's side, reporting the connection and pushing
 * notifications straight into the GATT callback. Everything the API reports comes back through
 * PrintingCallBack, which prints it; nothing is asserted, so the test passes unless a call throws.
 * The steps run in order on the test thread, and each relies on the GATT that the connect call
 * created.
 */
package com.belnolix.fitblekit.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.API.HeartRate.FBKApiHeartRate;
import com.belnolix.fitblekit.API.HeartRate.FBKApiHeartRateCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

/**
 * An app's use of the library with a heart-rate strap: connect by MAC address, read the battery,
 * take two heart-rate notifications with R-R intervals, disconnect.
 *
 * Robolectric's Bluetooth shadows stand in for the phone's Bluetooth stack, and this class plays
 * the strap through the shadow GATT. Run it with: mvn -q test -Dtest=HeartRateExample
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateExample {

    /**
     * One address names the shadow device the strap is built on and is also passed to the API, so
     * the GATT the API opens belongs to that device and picks up its interceptor.
     */
    private static final String STRAP_MAC = "C8:FD:19:4A:10:01";

    @Test
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on in the shadow before any device is looked up or connected.
        shadowOf(adapter).setEnabled(true);

        // The strap: a battery level and a heart-rate measurement it can notify.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_COMMON_POWER),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // A read of this characteristic returns this single byte, 87.
        battery.setValue(new byte[]{87});
        BluetoothGattCharacteristic heartRate = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_HEARTRATE_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The 0x2902 configuration descriptor is where a client writes to switch notifications on,
        // so the notifying characteristic carries one.
        heartRate.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(battery);
        service.addCharacteristic(heartRate);
        BluetoothDevice strap = adapter.getRemoteDevice(STRAP_MAC);
        // Runs for each GATT opened to the strap: it makes the service discoverable on that GATT
        // and lets the heart-rate characteristic send notifications.
        shadowOf(strap).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(heartRate);
        });

        FBKApiHeartRate api = new FBKApiHeartRate(RuntimeEnvironment.getApplication(), new PrintingCallBack());
        api.connecBluetooth(STRAP_MAC);
        // The list fills only when the API's connect call opens a GATT, so this line must come
        // after that call; index 0 is that first GATT.
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        // Reports the strap as connected on that GATT, standing in for the device answering the
        // connection.
        shadowOf(gatt).notifyConnection(STRAP_MAC);

        // The read is asked for only after the connection has been reported, so that the link
        // exists when the request is made.
        api.readDeviceBatteryPower();
        // Flags 0x10 (R-R present), 72 bpm, R-R 800 ms; then 75 bpm, R-R 780 and 790 ms.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate, new byte[]{0x10, 72, 0x20, 0x03});
        // Each R-R value is two bytes, low byte first: 0x0c,0x03 is 0x030c = 780 and 0x16,0x03 is
        // 0x0316 = 790, just as 0x20,0x03 above is 0x0320 = 800.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate, new byte[]{0x10, 75, 0x0c, 0x03, 0x16, 0x03});

        api.disconnectBle();
    }

    /**
     * Prints the results of the calls made above. The version and MAC results are never asked for
     * in this flow, so those methods are left empty.
     */
    private static class PrintingCallBack implements FBKApiHeartRateCallBack {
        @Override
        public void bleConnectStatus(FBKBleDeviceStatus bleStatus, FBKApiBsaeMethod method) {
            System.out.println("status: " + bleStatus + ", connected: " + method.isConnected);
        }

        @Override
        public void bleConnectError(String errMessage, FBKApiBsaeMethod method) {
            System.out.println("error: " + errMessage);
        }

        @Override
        public void batteryPower(int powerNumber, FBKApiBsaeMethod method) {
            System.out.println("battery: " + powerNumber + "%");
        }

        @Override
        public void realTimeHeartRate(Object result, FBKApiHeartRate api) {
            // The cast is unchecked; a result of any other type would throw ClassCastException
            // here.
            Map<String, Object> heartRate = (Map<String, Object>) result;
            System.out.println("heart rate: " + heartRate.get("heartRate") + " bpm, R-R: " + heartRate.get("interval"));
        }

        @Override
        public void heartRateRecord(Object result, FBKApiHeartRate api) {
            System.out.println("records: " + result);
        }

        @Override
        public void protocolVersion(String protocolVersion, FBKApiBsaeMethod method) {
        }

        @Override
        public void firmwareVersion(String firmwareVersion, FBKApiBsaeMethod method) {
        }

        @Override
        public void hardwareVersion(String hardwareVersion, FBKApiBsaeMethod method) {
        }

        @Override
        public void softwareVersion(String softwareVersion, FBKApiBsaeMethod method) {
        }

        @Override
        public void privateVersion(Map<String, String> resultMap, FBKApiBsaeMethod method) {
        }

        @Override
        public void privateMacAddress(Map<String, String> resultMap, FBKApiBsaeMethod method) {
        }
    }
}
