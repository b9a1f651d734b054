package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static com.belnolix.fitblekit.FakeBleDevice.probeAdvert;
import static com.belnolix.fitblekit.FakeBleDevice.withChecksum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.belnolix.fitblekit.API.HeartRate.FBKApiHeartRate;
import com.belnolix.fitblekit.API.HeartRate.FBKApiHeartRateCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Ble.FBKBleScan.FBKBleScan;
import com.belnolix.fitblekit.Ble.FBKBleScan.FBKBleScanCallBack;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQResultValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BleLayerTest {

    private static final String MAC = "C8:FD:19:00:00:01";

    private final CallRecorder calls = new CallRecorder();
    private BluetoothAdapter adapter;
    private FakeBleDevice strap;
    private FBKApiHeartRate api;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        strap = new FakeBleDevice(MAC, FBKBleUuids.UUID_HEARTRATE_NOTIFY, FBKBleUuids.UUID_OLDBAND_NOTIFYFC20,
                FBKBleUuids.UUID_COMMON_POWER, FBKBleUuids.UUID_COMMON_FIRMVERSION, FBKBleUuids.UUID_COMMON_HARDVERSION,
                FBKBleUuids.UUID_COMMON_SOFTVERSION, FBKBleUuids.UUID_COMMON_WRITE0A, FBKBleUuids.UUID_COMMON_NOTIFY09);
        api = new FBKApiHeartRate(RuntimeEnvironment.getApplication(), calls.listener(FBKApiHeartRateCallBack.class));
    }

    private void connect() {
        api.connecBluetooth(MAC);
        strap.accept();
    }

    private static BluetoothDevice namedDevice(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        return device;
    }

    @Test
    public void scanKeepsOneEntryPerDeviceThatPassesTheFilters() {
        FBKBleScan scan = new FBKBleScan();
        scan.setScanName("FBK");
        scan.setScanRssi(-70);
        scan.startScan(calls.listener(FBKBleScanCallBack.class));
        BluetoothAdapter.LeScanCallback scanCallback = shadowOf(adapter).getSingleLeScanCallback();

        BluetoothDevice wanted = namedDevice("C8:FD:19:00:00:10", "FBK-HR");
        scanCallback.onLeScan(wanted, -60, new byte[31]);
        scanCallback.onLeScan(namedDevice("C8:FD:19:00:00:11", "Other"), -40, new byte[31]);
        scanCallback.onLeScan(namedDevice("C8:FD:19:00:00:12", "FBK-far"), -71, new byte[31]);
        scanCallback.onLeScan(adapter.getRemoteDevice("C8:FD:19:00:00:13"), -40, new byte[31]);
        scanCallback.onLeScan(wanted, -65, new byte[31]);

        assertEquals(2, calls.count("bleScanResult"));
        List<FBKBleDevice> found = (List<FBKBleDevice>) calls.last("bleScanResult");
        assertEquals(1, found.size());
        assertEquals(-65, found.get(0).getRssi());
        assertFalse(found.get(0).isBBODevice());

        scan.setScanMacAddress("C8:FD:19:00:00:14");
        scanCallback.onLeScan(wanted, -50, new byte[31]);
        scanCallback.onLeScan(namedDevice("C8:FD:19:00:00:14", "FBK-2"), -50, new byte[31]);
        found = (List<FBKBleDevice>) calls.last("bleScanResult");
        assertEquals(3, calls.count("bleScanResult"));
        assertEquals("C8:FD:19:00:00:14", found.get(1).getBleDevice().getAddress());
    }

    @Test
    public void realTimeScanReportsTheLatestAdvertAndFlagsKTBBQProbes() {
        FBKBleScan scan = new FBKBleScan();
        scan.setRealTimeMode(true);
        scan.startScan(calls.listener(FBKBleScanCallBack.class));
        BluetoothAdapter.LeScanCallback scanCallback = shadowOf(adapter).getSingleLeScanCallback();

        scanCallback.onLeScan(namedDevice("C8:FD:19:00:00:20", "HR"), -50, new byte[31]);
        scanCallback.onLeScan(namedDevice("C8:FD:19:00:00:02", "BBQ"), -55, probeAdvert(0x02, 0x19));

        List<FBKBleDevice> found = (List<FBKBleDevice>) calls.last("bleScanResult");
        assertEquals(1, found.size());
        FBKBleDevice probe = found.get(0);
        assertTrue(probe.isBBODevice());
        Map<String, Object> info = probe.getBBQInformation();
        assertEquals("c8:fd:19:00:00:02", info.get("macAddress"));
        assertEquals("90", info.get("power"));
        FBKKTBBQResultValue first = ((List<FBKKTBBQResultValue>) info.get("value")).get(0);
        assertEquals(1, first.getChannelId());
        assertEquals(25, first.getValue());
        assertTrue(first.isStatus());

        scan.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanWithBluetoothOffIsUnavailable() {
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        shadowOf(adapter).setEnabled(false);
        FBKBleScan scan = new FBKBleScan();
        scan.startScan(calls.listener(FBKBleScanCallBack.class));
        assertEquals(Boolean.FALSE, calls.last("bleScanAvailable"));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // The same scanner starts once Bluetooth is switched on.
        shadowOf(adapter).setEnabled(true);
        scan.startScan(calls.listener(FBKBleScanCallBack.class));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void connectsByDeviceOrMacAndDisconnects() {
        api.connecBluetooth(strap.device);
        assertEquals(FBKBleDeviceStatus.BleConnecting, calls.last("bleConnectStatus"));
        assertFalse(api.isConnected);

        strap.accept();
        assertEquals(FBKBleDeviceStatus.BleConnected, calls.last("bleConnectStatus"));
        assertTrue(api.isConnected);
        // Subscribed on the connected report, so the services were discovered by then.
        assertTrue(strap.isNotifying(FBKBleUuids.UUID_HEARTRATE_NOTIFY));
        assertTrue(strap.isNotifying(FBKBleUuids.UUID_COMMON_NOTIFY09));
        assertEquals(strap.device, api.getBluetoothDevice());

        api.disconnectBle();
        assertEquals(FBKBleDeviceStatus.BleDisconnected, calls.last("bleConnectStatus"));
        assertFalse(api.isConnected);
        assertTrue(shadowOf(strap.gatt()).isClosed());

        connect();
        assertEquals(Arrays.asList(FBKBleDeviceStatus.BleConnecting, FBKBleDeviceStatus.BleConnected,
                FBKBleDeviceStatus.BleDisconnected, FBKBleDeviceStatus.BleConnecting, FBKBleDeviceStatus.BleConnected),
                calls.firsts("bleConnectStatus"));
        assertTrue(api.isConnected);
        assertEquals(0, calls.count("bleConnectError"));
    }

    @Test
    public void lostLinkIsReportedAsErrorThenDisconnected() {
        connect();
        strap.dropLink();
        assertTrue(((String) calls.last("bleConnectError")).startsWith("Bluetooth link lost"));
        assertEquals(FBKBleDeviceStatus.BleDisconnected, calls.last("bleConnectStatus"));
        assertFalse(api.isConnected);
    }

    @Test
    public void bluetoothTurnedOffIsHeardOnlyWhileRegistered() {
        connect();
        api.registerBleListenerReceiver();
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bluetooth is turned off", calls.last("bleConnectError"));
        assertEquals(FBKBleDeviceStatus.BleDisconnected, calls.last("bleConnectStatus"));
        assertFalse(api.isConnected);

        // With no link the error is still heard, and the API is not left connected.
        RuntimeEnvironment.getApplication().sendBroadcast(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.count("bleConnectError"));
        assertFalse(api.isConnected);

        api.unregisterBleListenerReceiver();
        RuntimeEnvironment.getApplication().sendBroadcast(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.count("bleConnectError"));
    }

    @Test
    public void readsBatteryAndVersions() {
        strap.setValue(FBKBleUuids.UUID_COMMON_POWER, (byte) 0xc8);
        strap.setValue(FBKBleUuids.UUID_COMMON_FIRMVERSION, "F1.2".getBytes());
        strap.setValue(FBKBleUuids.UUID_COMMON_HARDVERSION, "H3".getBytes());
        strap.setValue(FBKBleUuids.UUID_COMMON_SOFTVERSION, "S4.5".getBytes());
        connect();

        api.readDeviceBatteryPower();
        api.readFirmwareVersion();
        api.readHardwareVersion();
        api.readSoftwareVersion();

        assertEquals(200, calls.last("batteryPower"));
        assertEquals("F1.2", calls.last("firmwareVersion"));
        assertEquals("H3", calls.last("hardwareVersion"));
        assertEquals("S4.5", calls.last("softwareVersion"));
    }

    @Test
    public void privateCommandsAreWrittenAndTheirRepliesRouted() {
        connect();
        api.getPrivateVersion();
        api.getPrivateMacAddress();
        api.enterOTAMode();
        List<byte[]> written = strap.written(FBKBleUuids.UUID_COMMON_WRITE0A);
        assertArrayEquals(bytes(0xa2, 0x04, 0x81, 0x27), written.get(0));
        assertArrayEquals(bytes(0xa2, 0x04, 0x80, 0x26), written.get(1));
        assertArrayEquals(bytes(0xa2, 0x04, 0x01, 0xa7), written.get(2));

        strap.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, withChecksum(bytes(0xd2, 0x0e, 0x81, 0, 1, 0, 0, 2, 1, 5, 3, 0, 12, 0)));
        strap.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, withChecksum(bytes(0xd2, 0x0b, 0x80, 0, 0xc8, 0xfd, 0x19, 0, 0, 0xff, 0)));
        // A version reply too short for its third triple is not reported.
        strap.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, withChecksum(bytes(0xd2, 0x0c, 0x81, 0, 1, 0, 0, 2, 1, 5, 3, 0)));
        assertEquals(1, calls.count("privateVersion"));

        Map<String, String> version = (Map<String, String>) calls.last("privateVersion");
        assertEquals("V1.0.0", version.get("hardwareVersion"));
        assertEquals("V2.1.5", version.get("firmwareVersion"));
        assertEquals("V3.0.12", version.get("softwareVersion"));
        assertFalse(version.containsKey("key"));
        Map<String, String> mac = (Map<String, String>) calls.last("privateMacAddress");
        assertEquals("c8fd190000ff", mac.get("macString"));
        assertEquals("c8fd19000000", mac.get("OTAMacString"));
    }

    @Test
    public void rawCallsReachTheDeviceOnlyWhileConnected() {
        api.readCharacteristicValue(FBKBleUuids.UUID_COMMON_POWER);
        api.setCharacteristicNotification(FBKBleUuids.UUID_COMMON_NOTIFY09, true);
        api.writeToBle(FBKBleUuids.UUID_COMMON_WRITE0A, bytes(1, 2));
        assertEquals(Arrays.asList("Bluetooth is disconnected", "Bluetooth is disconnected", "Bluetooth is disconnected"),
                calls.firsts("bleConnectError"));

        strap.setValue(FBKBleUuids.UUID_COMMON_POWER, (byte) 40);
        connect();
        api.writeToBle(FBKBleUuids.UUID_COMMON_WRITE0A, bytes(1, 2));
        api.setCharacteristicNotification(FBKBleUuids.UUID_COMMON_NOTIFY09, false);
        api.readCharacteristicValue(FBKBleUuids.UUID_COMMON_POWER);

        assertArrayEquals(bytes(1, 2), strap.lastWritten(FBKBleUuids.UUID_COMMON_WRITE0A));
        assertFalse(strap.isNotifying(FBKBleUuids.UUID_COMMON_NOTIFY09));
        assertEquals(40, calls.last("batteryPower"));
        assertEquals(3, calls.count("bleConnectError"));
    }

    @Test
    public void gattOperationsRunOneAtATime() {
        strap.holdDescriptorAnswers();
        connect();
        api.writeToBle(FBKBleUuids.UUID_COMMON_WRITE0A, bytes(9));

        // The heart-rate API subscribes three characteristics; each waits for the answer before.
        assertEquals(1, strap.heldAnswerCount());
        strap.answerDescriptor();
        assertEquals(1, strap.heldAnswerCount());
        strap.answerDescriptor();
        assertEquals(1, strap.heldAnswerCount());
        assertTrue(strap.written(FBKBleUuids.UUID_COMMON_WRITE0A).isEmpty());
        strap.answerDescriptor();
        assertArrayEquals(bytes(9), strap.lastWritten(FBKBleUuids.UUID_COMMON_WRITE0A));
    }
}
