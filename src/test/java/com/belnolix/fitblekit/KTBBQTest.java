/*
 * Tests the barbecue probe API, and the manager controller set to this device type, against a fake
 * probe with probe-specific and common characteristics. Probe commands go to the probe write
 * characteristic with a checksum byte and are queued: the next one is written only after the
 * previous reply arrives. An unanswered command is resent and then reported as failed. Mac,
 * version and OTA commands use the 0A characteristic, and battery and version reads use their own
 * characteristics. Real-time data comes both from notifications and from the probe's scan adverts,
 * whose scan callback is removed on disconnect.
 */
package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.await;
import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static com.belnolix.fitblekit.FakeBleDevice.probeAdvert;
import static com.belnolix.fitblekit.FakeBleDevice.withChecksum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.belnolix.fitblekit.API.KTBBQ.FBKApiKTBBQ;
import com.belnolix.fitblekit.API.KTBBQ.FBKApiKTBBQCallBack;
import com.belnolix.fitblekit.API.KTBBQ.FBKKTBBQUnits;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Command.FBKKTBBQCmdEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQCmdValue;
import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQResultValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KTBBQTest {

    private static final String MAC = "C8:FD:19:00:00:06";

    private final CallRecorder calls = new CallRecorder();
    /**
     * The fake probe exposes every characteristic the tests touch, including the four read-only
     * ones whose values are set before connecting.
     */
    private final FakeBleDevice probe = new FakeBleDevice(MAC, FBKBleUuids.UUID_KTBBQ_NOTIFY, FBKBleUuids.UUID_KTBBQ_WRITE,
            FBKBleUuids.UUID_COMMON_NOTIFY09, FBKBleUuids.UUID_COMMON_WRITE0A, FBKBleUuids.UUID_COMMON_POWER,
            FBKBleUuids.UUID_COMMON_FIRMVERSION, FBKBleUuids.UUID_COMMON_HARDVERSION, FBKBleUuids.UUID_COMMON_SOFTVERSION);
    /**
     * Built at field initialisation without connecting, so each test decides whether to call
     * editDefaultPara or other setup before connect().
     */
    private final FBKApiKTBBQ api = new FBKApiKTBBQ(RuntimeEnvironment.getApplication(), calls.listener(FBKApiKTBBQCallBack.class));

    private void connect() {
        api.connecBluetooth(MAC);
        probe.accept();
    }

    /** The commands written, a resend of the one before not counted. */
    private int commandsWritten() {
        int count = 0;
        byte[] previous = null;
        for (byte[] command : probe.written(FBKBleUuids.UUID_KTBBQ_WRITE)) {
            if (!Arrays.equals(command, previous)) {
                count++;
            }
            previous = command;
        }
        return count;
    }

    @Test
    public void macVersionAndOtaGoToThe0ACharacteristic() {
        connect();
        api.getMacAddress();
        api.getDeviceVersion();
        api.enterOTAMode();
        List<byte[]> written = probe.written(FBKBleUuids.UUID_COMMON_WRITE0A);
        // Each 0A frame is 0xa2, 0x04, a command byte and the low byte of the sum of the first
        // three. For example, 0xa2 + 0x04 + 0x80 = 0x126 gives 0x26.
        assertArrayEquals(bytes(0xa2, 0x04, 0x80, 0x26), written.get(0));
        assertArrayEquals(bytes(0xa2, 0x04, 0x81, 0x27), written.get(1));
        assertArrayEquals(bytes(0xa2, 0x04, 0x01, 0xa7), written.get(2));

        // Bytes 4 to 9 of the mac reply become the lower-case hex string. In the version reply,
        // bytes 7 to 9 (4, 5, 6) form "V4.5.6".
        probe.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x0b, 0x80, 0, 0xc8, 0xfd, 0x19, 0, 0, 0x06, 0));
        probe.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x0e, 0x81, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0));
        assertEquals("c8fd19000006", ((Map<String, String>) calls.last("deviceMacAddress")).get("macString"));
        assertEquals("V4.5.6", ((Map<String, String>) calls.last("deviceVersion")).get("firmwareVersion"));
    }

    @Test
    public void channelTimeReplyKeepsItsChannel() {
        FBKManagerController controller = new FBKManagerController(RuntimeEnvironment.getApplication(),
                calls.listener(FBKManagerControllerCallBack.class));
        controller.setDeviceType(FBKBleDeviceType.BleKTBBQ);
        controller.connecBluetooth(MAC);
        probe.accept();
        FBKKTBBQCmdValue channel = new FBKKTBBQCmdValue();
        channel.setChannelId(2);
        // The command goes through the controller by its enum ordinal. In the reply, channel 2 is
        // followed by 0, 0, 0x0e, 0x10, read big-endian as 3600, and the result keeps channel 2.
        controller.receiveApiCmd(FBKKTBBQCmdEnum.GetChannelTime.ordinal(), channel);
        probe.notify(FBKBleUuids.UUID_KTBBQ_NOTIFY, withChecksum(bytes(0x15, 2, 0, 0, 0x0e, 0x10, 0)));

        FBKKTBBQResultValue time = (FBKKTBBQResultValue) calls.results(FBKKTBBQResultEnum.BBQGetChannelTime.ordinal()).get(0);
        assertEquals(2, time.getChannelId());
        assertEquals(3600, time.getValue());
    }

    @Test
    public void batteryAndVersionReadsReachTheirCallbacks() {
        // The values are stored on the fake characteristics before connecting, so each read
        // returns them; battery power is the single byte 77.
        probe.setValue(FBKBleUuids.UUID_COMMON_POWER, (byte) 77);
        probe.setValue(FBKBleUuids.UUID_COMMON_FIRMVERSION, "F1.2".getBytes());
        probe.setValue(FBKBleUuids.UUID_COMMON_HARDVERSION, "H3".getBytes());
        probe.setValue(FBKBleUuids.UUID_COMMON_SOFTVERSION, "S4.5".getBytes());
        connect();
        api.readDeviceBatteryPower();
        api.readFirmwareVersion();
        api.readHardwareVersion();
        api.readSoftwareVersion();
        assertEquals(77, calls.last("batteryPower"));
        assertEquals("F1.2", calls.last("firmwareVersion"));
        assertEquals("H3", calls.last("hardwareVersion"));
        assertEquals("S4.5", calls.last("softwareVersion"));
        // These reads must not be mistaken for real-time data.
        assertEquals(0, calls.count("realTimeData"));
    }

    @Test
    public void queuedCommandsGoOutOneReplyAtATime() {
        connect();
        api.setBBQTemperature(250, 1, true);
        api.getBBQTemperature(1, false);
        api.deleteBBQTemperature(2, true);
        api.setBBQTime(3600, 1);
        api.setBBQUnit(FBKKTBBQUnits.F, 1);
        api.getBBQUnit(1);
        api.readyAlarm();
        api.setAlarmTime(300);
        api.deleteAlarmTime();
        api.getAlarmTime();
        // Each pair is the expected command and the reply fed back, both before the checksum is
        // added. Worked values: temperature 250 is 0x00fa, time 3600 is 0x0e10, alarm 300 is
        // 0x012c, and deleteAlarmTime sends 0x10 with zeros. Reply 0xff, 0xf6 is reported as -10,
        // and alarm reply 0x01f4 as 500.
        byte[][][] exchanges = {
                {bytes(0x01, 1, 1, 0x00, 0xfa, 0), bytes(0x02, 1, 1, 0)},
                {bytes(0x0a, 1, 0, 0), bytes(0x0b, 1, 0, 0xff, 0xf6, 0)},
                {bytes(0x0c, 2, 1, 0), bytes(0x0d, 2, 1, 0)},
                {bytes(0x03, 1, 0, 0, 0x0e, 0x10, 0), bytes(0x04, 1, 0)},
                {bytes(0x05, 1, 1, 0), bytes(0x06, 1, 0)},
                {bytes(0x08, 1, 1, 0), bytes(0x09, 1, 1, 0)},
                {bytes(0x0e, 1, 0), bytes(0x0f, 0)},
                {bytes(0x10, 1, 0x01, 0x2c, 0), bytes(0x11, 1, 0x2c, 0)},
                {bytes(0x10, 0, 0, 0, 0), bytes(0x11, 0, 0, 0)},
                {bytes(0x12, 1, 0), bytes(0x13, 1, 0x01, 0xf4, 0)}};
        for (int i = 0; i < exchanges.length; i++) {
            // Before the i-th reply exactly i + 1 distinct commands have been written, which shows
            // the remaining calls stay queued until a reply arrives.
            assertEquals(i + 1, commandsWritten());
            assertArrayEquals("command " + i, withChecksum(exchanges[i][0]), probe.lastWritten(FBKBleUuids.UUID_KTBBQ_WRITE));
            probe.notify(FBKBleUuids.UUID_KTBBQ_NOTIFY, withChecksum(exchanges[i][1]));
        }

        // Each result carries the success flag or value, the channel and, where given, the boolean
        // argument of the call, followed by the api itself.
        assertArrayEquals(new Object[]{true, 1, true, api}, calls.args("setTemperatureResult").get(0));
        assertArrayEquals(new Object[]{-10, 1, false, api}, calls.args("getTemperatureResult").get(0));
        assertArrayEquals(new Object[]{true, 2, true, api}, calls.args("deleteTemperatureResult").get(0));
        assertArrayEquals(new Object[]{true, 1, api}, calls.args("setTimeResult").get(0));
        assertArrayEquals(new Object[]{true, 1, api}, calls.args("setUnitResult").get(0));
        assertArrayEquals(new Object[]{FBKKTBBQUnits.F, 1, api}, calls.args("getUnitResult").get(0));
        assertEquals(true, calls.last("readyAlarmResult"));
        assertEquals(true, calls.last("setAlarmResult"));
        assertEquals(true, calls.last("deleteAlarmResult"));
        assertArrayEquals(new Object[]{true, false, 500, api}, calls.args("getAlarmResult").get(0));
    }

    @Test
    public void unansweredCommandIsResentThenReportedFailed() {
        connect();
        // The time command gets no reply. It is written four times, is reported as false with
        // channel 2, and only then does the queued unit query (0x08) go out. await allows up to
        // 4000 ms for this.
        api.setBBQTime(60, 2);
        api.getBBQUnit(2);
        await(() -> calls.count("setTimeResult") == 1, 4000);
        assertArrayEquals(new Object[]{false, 2, api}, calls.args("setTimeResult").get(0));
        List<byte[]> written = probe.written(FBKBleUuids.UUID_KTBBQ_WRITE);
        for (int i = 0; i < 4; i++) {
            assertEquals(0x03, written.get(i)[0]);
        }
        assertEquals(0x08, written.get(4)[0]);
        // A unit query left unanswered reports no unit.
        await(() -> calls.count("getUnitResult") == 1, 4000);
        // The unit query, also unanswered, is reported with a null unit and channel 2.
        assertArrayEquals(new Object[]{null, 2, api}, calls.args("getUnitResult").get(0));
    }

    @Test
    public void realTimeDataComesFromNotificationsAndTheProbesAdverts() {
        // Defaults set before connecting shape the advert filter traced below.
        api.editDefaultPara(2, -60, 2);
        connect();
        probe.notify(FBKBleUuids.UUID_KTBBQ_NOTIFY, withChecksum(bytes(0x07, 0x22, 0x19, 0x41, 0x85, 0, 0, 0, 0, 0, 0, 0, 0, 0x64, 0)));
        Map<String, Object> notified = (Map<String, Object>) calls.last("realTimeData");
        List<FBKKTBBQResultValue> values = (List<FBKKTBBQResultValue>) notified.get("value");
        assertEquals(25, values.get(0).getValue());
        assertEquals(-5, values.get(1).getValue());
        // Byte 0x64 of the notification is reported as power "100".
        assertEquals("100", notified.get("power"));

        // Robolectric's shadow adapter exposes the scan callback the API registered, so adverts
        // can be injected directly.
        BluetoothAdapter.LeScanCallback adverts = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        adverts.onLeScan(probe.device, -50, probeAdvert(0x06, 30));
        // An advert from a different address is ignored. Tracing the mean of the last two probe
        // RSSIs: -50 alone passes (30), -50/-80 gives -65 and is dropped, -80/-60 gives -70 and is
        // dropped, -60/-40 gives -50 and passes (34).
        adverts.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:00:00:07"), -30, probeAdvert(0x06, 31));
        adverts.onLeScan(probe.device, -80, probeAdvert(0x06, 32));
        adverts.onLeScan(probe.device, -60, probeAdvert(0x06, 33));
        adverts.onLeScan(probe.device, -40, probeAdvert(0x06, 34));
        // Handed on while the mean RSSI of the last two adverts is at least -60.
        List<Integer> temperatures = new ArrayList<>();
        for (Object data : calls.firsts("realTimeData")) {
            temperatures.add(((List<FBKKTBBQResultValue>) ((Map<String, Object>) data).get("value")).get(0).getValue());
        }
        assertEquals(Arrays.asList(25, 30, 34), temperatures);

        // After two seconds of main-looper time, exactly one scan callback is still registered;
        // disconnectBle must remove it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        api.disconnectBle();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
