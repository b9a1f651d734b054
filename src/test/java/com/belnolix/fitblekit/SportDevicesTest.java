/*
 * Tests several device types through the manager controller, each against a fake device built with
 * only the characteristics that type needs. Frame-based devices (scale, kettle bell) receive data
 * through sendFrame with key-mark blocks. Skipping, power and cadence devices receive raw
 * notifications. Results are read by result-type ordinal from the recorder. The last test checks
 * FBKToolSport's arithmetic on its own.
 */
package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.block;
import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKToolSport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SportDevicesTest {

    private static final String MAC = "C8:FD:19:00:00:09";

    private final CallRecorder calls = new CallRecorder();
    private FakeBleDevice device;
    private FBKManagerController controller;

    private void connect(FBKBleDeviceType type, String... uuids) {
        // Device and controller are rebuilt per call because each test needs a different
        // characteristic set and device type.
        device = new FakeBleDevice(MAC, uuids);
        controller = new FBKManagerController(RuntimeEnvironment.getApplication(), calls.listener(FBKManagerControllerCallBack.class));
        controller.setDeviceType(type);
        controller.connecBluetooth(MAC);
        device.accept();
    }

    private void connectFrameDevice(FBKBleDeviceType type) {
        connect(type, FBKBleUuids.UUID_COMMON_NOTIFY, FBKBleUuids.UUID_COMMON_WRITE, FBKBleUuids.UUID_HEARTRATE_NOTIFY,
                FBKBleUuids.UUID_COMMON_NOTIFY09);
    }

    private Map<String, Object> lastResult(FBKResultType type) {
        List<Object> results = calls.results(type.ordinal());
        // Takes the newest result of the type; it throws if none was recorded.
        return (Map<String, Object>) results.get(results.size() - 1);
    }

    @Test
    public void scaleReportsMeasuredRealTimeAndStoredWeights() {
        connectFrameDevice(FBKBleDeviceType.BleNewScale);
        // Real-time weight 0x02b7 = 695. The measured block gives weight 0x02bc = 700, ohm 0x01f4
        // = 500 and encryptOhm 0x3039 = 12345.
        device.sendFrame(1, 0x06, block(0x03, 0, 0x02, 0xb7));
        device.sendFrame(2, 0x06, block(0x01, 1, 0x02, 0xbc, 1, 0x01, 0xf4, 0, 0x30, 0x39, 2));
        assertEquals("695", lastResult(FBKResultType.ResultRTWeight).get("weight"));
        Map<String, Object> measured = lastResult(FBKResultType.ResultRecordData);
        assertEquals("700", measured.get("weight"));
        assertEquals("500", measured.get("ohm"));
        assertEquals("12345", measured.get("encryptOhm"));

        // The stored record has timestamp 0x5e0b7a80 and weight 0x02c6 = 710; the record list is
        // read after the 0xff block frame.
        device.sendFrame(3, 0x06, block(0x02, 1, 0x5e, 0x0b, 0x7a, 0x80, 0x02, 0xc6, 1, 0x01, 0xf4, 0, 0x30, 0x39, 2));
        device.sendFrame(4, 0x04, block(0xff, 1));
        List<Map<String, Object>> stored = (List<Map<String, Object>>) lastResult(FBKResultType.ResultRecordData).get("weightRecord");
        assertEquals("710", stored.get(0).get("weight"));
        assertTrue(stored.get(0).containsKey("weightTime"));
    }

    @Test
    public void kettleBellGetsTheTimeAndReportsRealTimeData() {
        connectFrameDevice(FBKBleDeviceType.BleKettleBell);
        // This device frame must make the library write a frame with 0x09 at byte 2 and 0x01 at
        // byte 4.
        device.sendFrame(1, 0x05, block(0x01, 1, 1));
        byte[] setTime = device.lastFrame();
        assertEquals(0x09, setTime[2]);
        assertEquals(0x01, setTime[4]);

        device.sendFrame(2, 0x01, block(0x01, 0, 0, 0, 42, 0, 0, 0, 0, 0, 15));
        Map<String, Object> realTime = lastResult(FBKResultType.ResultRealTimeSteps);
        assertEquals("42", realTime.get("steps"));
        assertEquals("15", realTime.get("calories"));
    }

    @Test
    public void skippingNotificationsArriveAsMaps() {
        connect(FBKBleDeviceType.BleSkipping, FBKBleUuids.UUID_SKIPPING_NOTIFY, FBKBleUuids.UUID_COMMON_NOTIFY09);
        assertTrue(device.isNotifying(FBKBleUuids.UUID_SKIPPING_NOTIFY));
        // Mode 1, then little-endian 0x012c = 300 jumps and 0x003c = 60. The two-byte notification
        // still reports, with time defaulting to "0".
        device.notify(FBKBleUuids.UUID_SKIPPING_NOTIFY, bytes(1, 0x2c, 0x01, 0x3c, 0x00));
        device.notify(FBKBleUuids.UUID_SKIPPING_NOTIFY, bytes(0, 7));

        List<Object> results = calls.results(0);
        Map<String, String> first = (Map<String, String>) results.get(0);
        assertEquals("1", first.get("skipMode"));
        assertEquals("300", first.get("skipNumber"));
        assertEquals("60", first.get("skipTime"));
        Map<String, String> shortOne = (Map<String, String>) results.get(1);
        assertEquals("7", shortOne.get("skipNumber"));
        assertEquals("0", shortOne.get("skipTime"));
    }

    @Test
    public void powerMeterReportsPowerAndControlPointReplies() {
        connect(FBKBleDeviceType.BlePower, FBKBleUuids.POWER_NOTIFY_CHAR_UUID, FBKBleUuids.POWER_WRITE_NOTIFY_UUID,
                FBKBleUuids.UUID_COMMON_NOTIFY09);
        assertTrue(device.isNotifying(FBKBleUuids.POWER_NOTIFY_CHAR_UUID));
        assertTrue(device.isNotifying(FBKBleUuids.POWER_WRITE_NOTIFY_UUID));
        // Little-endian flags 0x0020, then power 0x012c = 300.
        device.notify(FBKBleUuids.POWER_NOTIFY_CHAR_UUID, bytes(0x20, 0x00, 0x2c, 0x01, 0x10, 0x00));
        assertEquals("300", lastResult(FBKResultType.PowerResultRealTime).get("power"));

        controller.writeToBle(FBKBleUuids.POWER_WRITE_NOTIFY_UUID, bytes(0x0c));
        assertArrayEquals(bytes(0x0c), device.lastWritten(FBKBleUuids.POWER_WRITE_NOTIFY_UUID));
        // The control point reply gives opcode 0x0c = 12, result 1, and value 0xfff6 read as
        // signed little-endian -10.
        device.notify(FBKBleUuids.POWER_WRITE_NOTIFY_UUID, bytes(0x20, 0x0c, 0x01, 0xf6, 0xff));
        Map<String, Object> calibration = lastResult(FBKResultType.PowerResultCalibration);
        assertEquals("12", calibration.get("opCode"));
        assertEquals("1", calibration.get("result"));
        assertEquals("-10", calibration.get("value"));
    }

    @Test
    public void cadenceSensorReportsItsThreeLayouts() {
        connect(FBKBleDeviceType.BleCadence, FBKBleUuids.UUID_CADENCE_NOTIFY, FBKBleUuids.UUID_COMMON_NOTIFY09);
        // Flag 1 means wheel only: 32-bit 0x2710 = 10000 and time 0x0400 = 1024. Flag 2 means
        // cadence only: 5 and 0x0800 = 2048. Flag 3 carries both, in the order wheel count, wheel
        // time, cadence count, cadence time.
        device.notify(FBKBleUuids.UUID_CADENCE_NOTIFY, bytes(1, 0x10, 0x27, 0, 0, 0, 0x04));
        device.notify(FBKBleUuids.UUID_CADENCE_NOTIFY, bytes(2, 0x05, 0, 0x00, 0x08));
        device.notify(FBKBleUuids.UUID_CADENCE_NOTIFY, bytes(3, 1, 0, 0, 0, 2, 0, 3, 0, 4, 0));

        List<Object> results = calls.results(0);
        Map<String, String> wheel = (Map<String, String>) results.get(0);
        assertEquals("10000", wheel.get("wheelCount"));
        assertEquals("1024", wheel.get("wheelTime"));
        assertFalse(wheel.containsKey("cadenceCount"));
        Map<String, String> cadence = (Map<String, String>) results.get(1);
        assertEquals("5", cadence.get("cadenceCount"));
        assertEquals("2048", cadence.get("cadenceTime"));
        Map<String, String> both = (Map<String, String>) results.get(2);
        assertEquals("1", both.get("wheelCount"));
        assertEquals("3", both.get("cadenceCount"));
        assertEquals("4", both.get("cadenceTime"));
    }

    @Test
    public void sportToolComputesCaloriesSlopeAndClimb() {
        // One tool instance serves every call, so the altitude expectations hold only in this
        // order.
        FBKToolSport tool = new FBKToolSport();
        // A second argument of 0 gives 0 calories.
        assertEquals(0, tool.speedToCalories(5, 0), 0);
        assertEquals(0.31667 * 60, tool.speedToCalories(5, 1000), 0.001);
        assertEquals(0.28 * 60 / 2, tool.speedToCalories(25, 1500), 0.001);

        assertEquals(0, tool.groundSlopeCalc(0, 100), 0);
        assertEquals(0, tool.groundSlopeCalc(30, 101), 0);
        assertEquals(5, tool.groundSlopeCalc(60, 103), 0.001);
        assertEquals(13, tool.groundSlopeCalc(200, 150), 0);

        // Each result is the change from the previous call's altitude: 100→103 gives 3 and 103→105
        // gives 2. A fall with direction 1 gives 0 but is still stored, so 104→101 with -1 gives
        // -3. The jump to 300 gives 0.
        assertEquals(0, tool.altitudeChange(100, 0), 0);
        assertEquals(3, tool.altitudeChange(103, 1), 0);
        assertEquals(2, tool.altitudeChange(105, 1), 0);
        assertEquals(0, tool.altitudeChange(104, 1), 0);
        assertEquals(-3, tool.altitudeChange(101, -1), 0);
        assertEquals(0, tool.altitudeChange(300, 1), 0);
    }
}
