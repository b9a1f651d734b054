package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.block;
import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static com.belnolix.fitblekit.FakeBleDevice.withChecksum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belnolix.fitblekit.API.ArmBand.FBKApiArmBand;
import com.belnolix.fitblekit.API.ArmBand.FBKApiArmBandCallBack;
import com.belnolix.fitblekit.API.ECG.FBKApiECG;
import com.belnolix.fitblekit.API.ECG.FBKApiECGCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArmBandEcgTest {

    private static final String MAC = "C8:FD:19:00:00:05";

    private final CallRecorder calls = new CallRecorder();
    private final FakeBleDevice device = new FakeBleDevice(MAC, FBKBleUuids.UUID_COMMON_NOTIFY, FBKBleUuids.UUID_COMMON_WRITE,
            FBKBleUuids.UUID_HEARTRATE_NOTIFY, FBKBleUuids.UUID_COMMON_NOTIFY09, FBKBleUuids.UUID_COMMON_WRITE0A);

    private FBKApiArmBand connectArmBand() {
        FBKApiArmBand api = new FBKApiArmBand(RuntimeEnvironment.getApplication(), calls.listener(FBKApiArmBandCallBack.class));
        api.connecBluetooth(MAC);
        device.accept();
        return api;
    }

    /** Acknowledges the last frame and returns its command id, keyMark and value. */
    private List<Integer> ackedFrame() {
        byte[] frame = device.ackLastFrame();
        Integer[] head = new Integer[frame.length - 5];
        head[0] = frame[2] & 0xff;
        head[1] = frame[4] & 0xff;
        for (int i = 7; i < frame.length; i++) {
            head[i - 5] = frame[i] & 0xff;
        }
        return Arrays.asList(head);
    }

    @Test
    public void queuedCommandsReachTheDeviceAndRecordsComeBack() {
        FBKApiArmBand api = connectArmBand();
        api.setUTC(new Date(0));
        assertEquals(0x09, (int) ackedFrame().get(0));
        api.setMaxHr(190);
        assertEquals(Arrays.asList(0x09, 0x0a, 190), ackedFrame());
        api.getArmBandRecord();
        assertEquals(Arrays.asList(0x04, 0x00), ackedFrame());
        api.enterHRVMode(true);
        assertEquals(Arrays.asList(0x03, 0x03, 1, 1), ackedFrame());
        api.enterSPO2Mode(true);
        assertEquals(Arrays.asList(0x03, 0xfe, 2, 1), ackedFrame());
        api.enterTemperatureMode(false);
        assertEquals(Arrays.asList(0x03, 0xfe, 1, 0), ackedFrame());
        api.setHrvTime(300);
        assertEquals(Arrays.asList(0x03, 0x03, 3, 1, 44), ackedFrame());

        device.sendFrame(1, 0x04, block(0x01, 1, 0x5e, 0x0b, 0x7a, 0x80, 30, 2), block(0xff, 1));
        Map<String, Object> record = (Map<String, Object>) calls.last("armBandRecord");
        assertEquals("30", ((List<Map<String, Object>>) record.get("stepsRecord")).get(0).get("steps"));
    }

    @Test
    public void directCommandsAreWrittenAndTheirRepliesRouted() {
        FBKApiArmBand api = connectArmBand();
        api.setShock(3);
        api.getShock();
        api.closeShock();
        api.setMaxInterval(150);
        api.setLightSwitch(true);
        api.getDeviceMacAddress();
        api.getDeviceVersion();
        api.enterOTAMode();
        List<byte[]> written = device.written(FBKBleUuids.UUID_COMMON_WRITE0A);
        assertArrayEquals(bytes(0xb2, 0x05, 0x09, 3, 0xc3), written.get(0));
        assertArrayEquals(bytes(0xb2, 0x04, 0x0a, 0xc0), written.get(1));
        assertArrayEquals(bytes(0xb2, 0x04, 0x0b, 0xc1), written.get(2));
        assertArrayEquals(bytes(0xb2, 0x05, 0x0c, 150, 0x59), written.get(3));
        assertArrayEquals(bytes(0xb2, 0x05, 0x0d, 1, 0xc5), written.get(4));
        assertArrayEquals(bytes(0xa2, 0x04, 0x80, 0x26), written.get(5));
        assertArrayEquals(bytes(0xa2, 0x04, 0x81, 0x27), written.get(6));
        assertArrayEquals(bytes(0xa2, 0x04, 0x01, 0xa7), written.get(7));

        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x05, 0x09, 0, 0));
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x06, 0x0a, 1, 3, 0));
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x04, 0x0b, 0));
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x04, 0x0c, 0));
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x04, 0x0d, 0));
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x0b, 0x80, 0, 0xc8, 0xfd, 0x19, 0, 0, 0x05, 0));
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bytes(0xd2, 0x0e, 0x81, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 0));

        assertEquals(true, calls.last("setShockStatus"));
        Map<String, String> shock = (Map<String, String>) calls.last("getShockStatus");
        assertEquals("1", shock.get("switchMark"));
        assertEquals("3", shock.get("shockNumber"));
        assertEquals(true, calls.last("closeShockStatus"));
        assertEquals(true, calls.last("setMaxIntervalStatus"));
        assertEquals(true, calls.last("setLightSwitchStatus"));
        assertEquals("c8fd19000006", ((Map<String, String>) calls.last("deviceMacAddress")).get("OTAMacString"));
        assertEquals("V3.0.0", ((Map<String, String>) calls.last("totalVersion")).get("softwareVersion"));
    }

    @Test
    public void realTimeDataReachesItsCallbacksWithTheBodyTemperature() {
        connectArmBand();
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x00, 64));
        device.sendFrame(1, 0x01, block(0x02, 0, 0, 0, 0x64, 110));
        device.sendFrame(2, 0x03, block(0xfe, 0, 0x02, 98, 0, 1));
        device.sendFrame(3, 0x03, block(0xfe, 0, 0x01, 0x0d, 0xac, 0x09, 0xc4, 0x0e, 0x6a, 72, 0));

        assertEquals("64", ((Map<String, Object>) calls.last("realTimeHeartRate")).get("heartRate"));
        assertEquals("110", ((Map<String, String>) calls.last("realTimeStepFrequency")).get("stepFrequency"));
        assertEquals("98", ((Map<String, String>) calls.last("armBandSPO2")).get("spo2"));
        Map<String, String> temperature = (Map<String, String>) calls.last("armBandTemperature");
        assertEquals(String.format("%.2f", 35.0), temperature.get("surfaceTemperature"));
        assertEquals(String.format("%.2f", 36.9), temperature.get("armpitTemperature"));
        assertEquals(String.format("%.2f", 36.1), temperature.get("bodyTemperature"));
    }

    @Test
    public void hrvGathersLiveIntervalsUntilTheDeviceResult() {
        FBKApiArmBand api = connectArmBand();
        api.enterHRVMode(true);
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x10, 70, 0x20, 0x03));
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x10, 72, 0x0c, 0x03, 0x16, 0x03));
        device.sendFrame(1, 0x03, block(0x03, 1, 0x02, 10, 0, 40, 0x04, 0xd2, 0, 50, 0, 45, 0, 60));
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x10, 90, 0x58, 0x02));

        Map<String, Object> hrv = (Map<String, Object>) calls.last("HRVResultData");
        assertEquals("72", hrv.get("heartRate"));
        assertEquals(Arrays.asList("800", "780", "790"), hrv.get("RRIInterval"));
        assertEquals("40", hrv.get("rmssd"));
        assertEquals("12.34", hrv.get("pnn50"));
        assertEquals(1, calls.count("HRVResultData"));
    }

    @Test
    public void ecgFramesArriveAsSampleListsAndBadOnesAreDropped() {
        FBKApiECG api = new FBKApiECG(RuntimeEnvironment.getApplication(), calls.listener(FBKApiECGCallBack.class));
        api.connecBluetooth(MAC);
        device.accept();

        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, withChecksum(bytes(0xa2, 0x09, 0x01, 0x2c, 0x00, 0x64, 0xff, 0x38, 0)));
        byte[] bad = withChecksum(bytes(0xa2, 0x07, 0x01, 0x2c, 0x00, 0x64, 0));
        bad[6]++;
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY09, bad);

        assertEquals(Arrays.asList(Arrays.asList("300", "100", "65336")), calls.firsts("realTimeECG"));
    }
}
