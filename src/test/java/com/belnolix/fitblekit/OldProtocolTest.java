/*
 * Tests the heart rate strap API and the old tracker controller against a fake device speaking the
 * old protocol. Each old frame packs a sort number and key into byte 0, followed by fields and a
 * checksum. Record transfers arrive as sort-numbered frames closed by a key 6 frame, and the
 * library answers some sorts with two-byte acks. The tracker replies to device requests with
 * settings stored before connecting, or with plain acks when none are stored. Frames with a bad
 * checksum get no reply.
 */
package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static com.belnolix.fitblekit.FakeBleDevice.withChecksum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnolix.fitblekit.API.HeartRate.FBKApiHeartRate;
import com.belnolix.fitblekit.API.HeartRate.FBKApiHeartRateCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Protocol.OldTracker.FBKOldTrackerCmd;
import com.belnolix.fitblekit.Tools.FBKDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OldProtocolTest {

    private static final String MAC = "C8:FD:19:00:00:04";

    private final CallRecorder calls = new CallRecorder();
    /**
     * One fake device carries both the strap and the tracker characteristics, so every test can
     * reuse it.
     */
    private final FakeBleDevice device = new FakeBleDevice(MAC, FBKBleUuids.UUID_HEARTRATE_NOTIFY,
            FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, FBKBleUuids.UUID_OLDBAND_NOTIFYFC22, FBKBleUuids.UUID_OLDBAND_NOTIFYFD17,
            FBKBleUuids.UUID_OLDBAND_WRITE, FBKBleUuids.UUID_COMMON_NAME);

    /** An old-protocol frame: sort and key in byte 0, the fields, then the checksum. */
    private static byte[] oldFrame(int sort, int key, int... fields) {
        // The frame holds one head byte, the fields and one checksum byte that withChecksum fills.
        // For example, oldFrame(3, 8, 5, 2) has head 0x38.
        byte[] frame = new byte[fields.length + 2];
        frame[0] = (byte) ((sort << 4) + key);
        for (int i = 0; i < fields.length; i++) {
            frame[1 + i] = (byte) fields[i];
        }
        return withChecksum(frame);
    }

    private FBKApiHeartRate connectStrap() {
        FBKApiHeartRate api = new FBKApiHeartRate(RuntimeEnvironment.getApplication(), calls.listener(FBKApiHeartRateCallBack.class));
        api.connecBluetooth(MAC);
        device.accept();
        return api;
    }

    private FBKManagerController oldTracker() {
        FBKManagerController controller = new FBKManagerController(RuntimeEnvironment.getApplication(),
                calls.listener(FBKManagerControllerCallBack.class));
        controller.setDeviceType(FBKBleDeviceType.BleOldTracker);
        return controller;
    }

    private void connect(FBKManagerController controller) {
        controller.connecBluetooth(MAC);
        device.accept();
    }

    @Test
    public void strapReportsRealTimeHeartRateWithIntervals() {
        connectStrap();
        // Flags 0x10 select the form with intervals: HR 75, then little-endian 0x030c = 780 and
        // 0x0316 = 790, reported unchanged as strings. Flags 0 yield only the heart rate.
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x10, 75, 0x0c, 0x03, 0x16, 0x03));
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x00, 180));

        List<Object> beats = calls.firsts("realTimeHeartRate");
        Map<String, Object> first = (Map<String, Object>) beats.get(0);
        assertEquals("75", first.get("heartRate"));
        assertEquals(Arrays.asList("780", "790"), first.get("interval"));
        Map<String, Object> second = (Map<String, Object>) beats.get(1);
        assertEquals("180", second.get("heartRate"));
        assertFalse(second.containsKey("interval"));
    }

    @Test
    public void strapRecordSyncIsAcknowledgedAndDelivered() {
        FBKApiHeartRate api = connectStrap();
        // Notification is switched off first to show that getHeartRateRecord turns it back on.
        api.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, false);
        api.getHeartRateRecord();
        assertTrue(device.isNotifying(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20));

        // Start frame (sort 1, field 1) holds timestamp 0x5e0b7a80 and rates 70, 71; sort 2 adds
        // 72, 73; sort 3 and the key 6 frame close the transfer.
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 8, 1, 0x5e, 0x0b, 0x7a, 0x80, 70, 71));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(2, 8, 2, 72, 73));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(3, 8, 5, 2));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(4, 6, 0));

        List<byte[]> acks = device.written(FBKBleUuids.UUID_OLDBAND_WRITE);
        // Only sorts 3 and 4 are acked, each with two bytes equal to sort << 4; sorts 1 and 2 get
        // nothing.
        assertArrayEquals(bytes(0x30, 0x30), acks.get(0));
        assertArrayEquals(bytes(0x40, 0x40), acks.get(1));
        assertEquals(2, acks.size());
        Map<String, Object> records = (Map<String, Object>) calls.last("heartRateRecord");
        List<Map<String, Object>> heartRates = (List<Map<String, Object>>) records.get("heartRateRecord");
        assertEquals(4, heartRates.size());
        assertEquals("73", heartRates.get(3).get("heartRateNum"));
        // The fourth rate's time is the device timestamp minus the local zone offset, plus 6.
        assertEquals(String.valueOf(0x5e0b7a80L - FBKDateFormat.getNowTimeZoneSeconds() + 6), heartRates.get(3).get("timeStamps"));
    }

    @Test
    public void strapTransferWithAMissingPacketIsDropped() {
        FBKApiHeartRate api = connectStrap();
        api.getHeartRateRecord();
        // Sort 2 never arrives, so the sort numbers skip and the whole transfer is reported as an
        // empty map.
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 8, 1, 0x5e, 0x0b, 0x7a, 0x80, 70));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(3, 8, 5, 2));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(4, 6, 0));
        assertEquals(0, ((Map<?, ?>) calls.last("heartRateRecord")).size());
    }

    @Test
    public void strapTransferCutShortIsKeptAndTheNextOneCounted() {
        FBKApiHeartRate api = connectStrap();
        api.getHeartRateRecord();
        // A new start frame (field 1, key 12) arrives before the first transfer closed. Rates 70
        // and 71 are kept, and the key 12 transfer gives one interval list holding 0x030c = 780.
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 8, 1, 0x5e, 0x0b, 0x7a, 0x80, 70, 71));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(2, 12, 1, 0x5e, 0x0b, 0x7a, 0x80, 0x03, 0x0c));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(3, 12, 5, 1));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(4, 6, 0));

        Map<String, Object> records = (Map<String, Object>) calls.last("heartRateRecord");
        List<Map<String, Object>> heartRates = (List<Map<String, Object>>) records.get("heartRateRecord");
        assertEquals(Arrays.asList("70", "71"), Arrays.asList(heartRates.get(0).get("heartRateNum"), heartRates.get(1).get("heartRateNum")));
        List<Map<String, Object>> intervals = (List<Map<String, Object>>) records.get("RRIntervalData");
        assertEquals(1, intervals.size());
        assertEquals(Arrays.asList("780"), intervals.get(0).get("RRInterval"));
    }

    @Test
    public void oldTrackerStepsCutShortAreKeptBeforeTheSleepTransfer() {
        connect(oldTracker());
        // A key 4 steps transfer is cut short by a key 5 start. The steps already received (one
        // record, 10) are kept, and the key 5 transfer gives two sleep records.
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 4, 1, 0x5e, 0x0b, 0x7a, 0x80, 10, 2));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(2, 5, 1, 0x5e, 0x0b, 0x7a, 0x80, 3, 4));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(3, 5, 3, 1));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(4, 6, 0));

        Map<String, Object> records = (Map<String, Object>) calls.results(FBKResultType.ResultRecordData.ordinal()).get(0);
        List<Map<String, Object>> steps = (List<Map<String, Object>>) records.get("stepsRecord");
        assertEquals(1, steps.size());
        assertEquals("10", steps.get(0).get("steps"));
        assertEquals(2, ((List<?>) records.get("sleepRecord")).size());
    }

    @Test
    public void strapNameIsWrittenToTheNameCharacteristic() {
        FBKApiHeartRate api = connectStrap();
        // The name is given as a hex string, and the name characteristic must receive its decoded
        // bytes.
        api.resetDeviceName("4642422d31");
        assertArrayEquals("FBB-1".getBytes(), device.lastWritten(FBKBleUuids.UUID_COMMON_NAME));
    }

    @Test
    public void oldTrackerSendsStoredSettingsWhenTheDeviceAsks() {
        FBKManagerController controller = oldTracker();
        FBKParaUserInfo userInfo = new FBKParaUserInfo();
        userInfo.setWeight(70);
        userInfo.setAge(30);
        userInfo.setHeight(175);
        userInfo.setStepSize(70);
        userInfo.setGender(1);
        userInfo.setStepGoal(10000);
        FBKParaSleep sleep = new FBKParaSleep();
        sleep.setNormalStartHour(22);
        sleep.setNormalStartMinute(30);
        sleep.setNormalEndHour(7);
        // Settings are stored before connecting, and storing them must not raise a connect error.
        controller.receiveApiCmd(FBKOldTrackerCmd.OldTrackerCmdSetUserInfo.ordinal(), userInfo);
        controller.receiveApiCmd(FBKOldTrackerCmd.OldTrackerCmdSetSleepInfo.ordinal(), sleep);
        controller.receiveApiCmd(FBKOldTrackerCmd.OldTrackerCmdSetBikeInfo.ordinal(), 2.1);
        assertEquals(0, calls.count("bleConnectError"));
        connect(controller);

        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 1, 0));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(2, 7, 0));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(3, 2, 0));

        List<byte[]> sent = device.written(FBKBleUuids.UUID_OLDBAND_WRITE);
        // Replies echo the request's sort and key in byte 0. User info: weight 70 is sent as
        // 0x02bc = 700, followed by age, height, step size and gender, and step goal 0x2710 =
        // 10000. Sleep info: 22, 30, 7, and bike 2.1 as 0x0834 = 2100.
        assertArrayEquals(withChecksum(bytes(0x11, 0, 0, 0, 0, 0, 0, 0x02, 0xbc, 30, 175, 70, 1, 0x00, 0x27, 0x10, 0)), sent.get(0));
        assertArrayEquals(withChecksum(bytes(0x27, 0, 22, 30, 7, 0, 0, 0, 0, 0, 0x08, 0x34, 0, 0, 0, 0)), sent.get(1));
        byte[] time = sent.get(2);
        assertEquals(0x32, time[0]);
        // Bytes 1 to 4 are read big-endian as seconds, expected to equal local time (UTC plus zone
        // offset) within 2 s. The frame must also end in a valid checksum.
        long deviceSeconds = ((time[1] & 0xffL) << 24) + ((time[2] & 0xff) << 16) + ((time[3] & 0xff) << 8) + (time[4] & 0xff);
        long expected = System.currentTimeMillis() / 1000 + FBKDateFormat.getNowTimeZoneSeconds();
        assertTrue(Math.abs(deviceSeconds - expected) <= 2);
        assertArrayEquals(withChecksum(time.clone()), time);
    }

    @Test
    public void oldTrackerAnswersPlainAcksWithoutSettingsAndDropsBadFrames() {
        connect(oldTracker());
        byte[] bad = oldFrame(1, 1, 0);
        // Changing byte 1 breaks the checksum, so the frame must be dropped without an ack.
        bad[1]++;
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, bad);
        assertTrue(device.written(FBKBleUuids.UUID_OLDBAND_WRITE).isEmpty());

        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 1, 0));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(2, 7, 0));
        List<byte[]> sent = device.written(FBKBleUuids.UUID_OLDBAND_WRITE);
        // Without stored settings the same requests get plain two-byte acks of sort << 4, and the
        // key is not echoed.
        assertArrayEquals(bytes(0x10, 0x10), sent.get(0));
        assertArrayEquals(bytes(0x20, 0x20), sent.get(1));
    }

    @Test
    public void oldTrackerReportsRealTimeData() {
        connect(oldTracker());
        // Steps 0x01f4 = 500; 0x0249f0 = 150000 is reported as distance "1.5"; 0x000929 = 2345 as
        // calories "234.5".
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC22, bytes(0, 0, 0, 0x01, 0xf4, 0x02, 0x49, 0xf0, 0, 0x09, 0x29));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFD17, bytes(1));
        // Heart rate notification stays off until a key 6 frame arrives on FC20 and switches it
        // on.
        assertFalse(device.isNotifying(FBKBleUuids.UUID_HEARTRATE_NOTIFY));
        device.notify(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20, oldFrame(1, 6, 0));
        assertTrue(device.isNotifying(FBKBleUuids.UUID_HEARTRATE_NOTIFY));
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0, 88));

        Map<String, Object> steps = (Map<String, Object>) calls.results(FBKResultType.ResultRealTimeSteps.ordinal()).get(0);
        assertEquals("500", steps.get("steps"));
        assertEquals("1.5", steps.get("distance"));
        assertEquals("234.5", steps.get("calories"));
        assertEquals(Arrays.asList(true), calls.results(FBKResultType.ResultFindPhone.ordinal()));
        assertEquals("88", ((Map<String, Object>) calls.results(FBKResultType.ResultRealTimeHR.ordinal()).get(0)).get("heartRate"));
    }
}
