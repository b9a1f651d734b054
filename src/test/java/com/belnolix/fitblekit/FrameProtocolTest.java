/*
 * Runs FBKManagerController against a FakeBleDevice under Robolectric, with a CallRecorder
 * standing in for the manager listener. Each test first calls connect for one device type. It then
 * works the link in both directions: command sends API commands by enum ordinal, and the fake's
 * lastFrame, ackLastFrame and written show what went out. In the other direction, sendFrame and
 * notify feed device data in, and results picks listener deliveries by result kind. The default
 * time zone is pinned to two hours ahead of UTC before each test and restored after, so time
 * values can be checked against a fixed 7200-second offset.
 */
package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.await;
import static com.belnolix.fitblekit.FakeBleDevice.block;
import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static com.belnolix.fitblekit.FakeBleDevice.seqOf;
import static com.belnolix.fitblekit.FakeBleDevice.withChecksum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnolix.fitblekit.API.NewTracker.FBKMusicStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.BikeComputer.FBKBikeComputerCmd;
import com.belnolix.fitblekit.Protocol.Boxing.FBKBoxingCmd;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaAlarm;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaNotice;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSitWater;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKNewTrackerCmd;
import com.belnolix.fitblekit.Tools.FBKDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FrameProtocolTest {

    /**
     * The fake device and the connection use the same MAC, so the interceptor registered for that
     * device catches the library's connection.
     */
    private static final String MAC = "C8:FD:19:00:00:03";

    private final CallRecorder calls = new CallRecorder();
    private FakeBleDevice device;
    private FBKManagerController controller;
    private final TimeZone phoneZone = TimeZone.getDefault();

    /** The phone is one hour east of UTC and on summer time, two hours ahead in all. */
    @Before
    public void setSummerTime() {
        // Raw offset of one hour, with daylight time from January 1 at 00:00 to the end of
        // December 31 and the default one-hour saving. The whole year therefore sits at UTC+2,
        // which is the 7200 seconds versionReport adds.
        TimeZone.setDefault(new SimpleTimeZone(3600000, "Summer", Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0, 86400000));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(phoneZone);
    }

    private void connect(FBKBleDeviceType type) {
        // The fake must exist before connecBluetooth so its interceptor is in place when the
        // library connects. accept then reports the link as up on the GATT it captured.
        device = new FakeBleDevice(MAC, FBKBleUuids.UUID_COMMON_NOTIFY, FBKBleUuids.UUID_COMMON_WRITE,
                FBKBleUuids.UUID_HEARTRATE_NOTIFY, FBKBleUuids.UUID_COMMON_NOTIFY09, FBKBleUuids.UUID_COMMON_WRITE0A);
        controller = new FBKManagerController(RuntimeEnvironment.getApplication(), calls.listener(FBKManagerControllerCallBack.class));
        controller.setDeviceType(type);
        controller.connecBluetooth(MAC);
        device.accept();
    }

    private void command(Enum<?> cmd, Object data) {
        // The command number is the enum constant's ordinal, so reordering the constants of a
        // command enum changes what is sent.
        controller.receiveApiCmd(cmd.ordinal(), data);
    }

    private List<Object> results(FBKResultType type) {
        // The result kind goes by ordinal too, matched against the second argument of
        // bleConnectResult.
        return calls.results(type.ordinal());
    }

    /** The payload's command id, first keyMark and first value. */
    private static int[] head(byte[] payload) {
        // The payload layout is [seqHi, seqLo, cmdId, version, keyMark, ackType, length,
        // value...]. Index 2 is the command id and index 4 is the first block's key mark.
        return new int[]{payload[2] & 0xff, payload[4] & 0xff};
    }

    private static byte[] value(byte[] payload) {
        // Copies as many bytes as the first block's length byte (index 6) gives, starting at index
        // 7.
        return Arrays.copyOfRange(payload, 7, 7 + (payload[6] & 0xff));
    }

    private static long number(byte[] value) {
        long number = 0;
        for (byte b : value) {
            // Reads the bytes big-endian, so 5e 0b 7a 80 gives 0x5e0b7a80.
            number = (number << 8) + (b & 0xff);
        }
        return number;
    }

    /** The version report: the device's frame is acknowledged, then the time goes out. */
    private void versionReport() {
        // The block's ackType is 1, so the library's first write must be the acknowledgement for
        // seq 0x0101, not a frame of its own.
        device.sendFrame(0x0101, 0x05, block(0x01, 1, 2));
        assertArrayEquals(withChecksum(bytes(0xff, 0x20, 6, 0x01, 0x01, 0)), device.written(FBKBleUuids.UUID_COMMON_WRITE).get(0));
        byte[] setTime = device.lastFrame();
        assertArrayEquals(new int[]{0x09, 0x01}, head(setTime));
        // The device is expected to get local time in seconds: UTC seconds plus the pinned 7200.
        // Two seconds of slack cover the clock moving between send and check.
        long expected = System.currentTimeMillis() / 1000 + 7200;
        assertTrue(Math.abs(number(value(setTime)) - expected) <= 2);
    }

    @Test
    public void newTrackerSendsEachCommandAfterTheAckOfTheOneBefore() {
        connect(FBKBleDeviceType.BleNewTracker);
        versionReport();

        FBKParaUserInfo userInfo = new FBKParaUserInfo();
        userInfo.setWeight(70.5);
        userInfo.setAge(30);
        userInfo.setHeight(175);
        userInfo.setStepSize(70);
        userInfo.setGender(1);
        userInfo.setStepGoal(10000);
        command(FBKNewTrackerCmd.NTrackerCmdSetUserInfo, userInfo);
        // The set-time frame from versionReport is still unacknowledged, so the user info waits
        // and the last frame is still 09 01. The first ackLastFrame releases it, and the second
        // acknowledges the user info and returns it.
        assertArrayEquals(new int[]{0x09, 0x01}, head(device.lastFrame()));
        device.ackLastFrame();
        // 0x02c1 is 705, the weight 70.5 times ten. Age, height, step size and gender follow, then
        // 0x2710, which is 10000, the step goal.
        assertArrayEquals(bytes(0x02, 0xc1, 30, 175, 70, 1, 0x00, 0x27, 0x10), value(device.ackLastFrame()));

        FBKParaSitWater water = new FBKParaSitWater();
        water.setSwitchStatus(true);
        water.setIntervalMinute(45);
        FBKParaSitWater sit = new FBKParaSitWater();
        sit.setSwitchStatus(true);
        FBKParaAlarm alarm = new FBKParaAlarm();
        alarm.setAlarmHour(7);
        alarm.setAlarmName("Up");
        // Each row holds a command, its data, and then the (cmdId, keyMark) pairs of the frames it
        // should produce, in order. A row with two pairs gets its second frame only after the
        // first is acknowledged.
        Object[][] sent = {
                {FBKNewTrackerCmd.NTrackerCmdSetSleepInfo, new FBKParaSleep(), 0x09, 0x03},
                {FBKNewTrackerCmd.NTrackerCmdSetWaterInfo, water, 0x09, 0x04, 0x09, 0x06},
                {FBKNewTrackerCmd.NTrackerCmdSetSitInfo, sit, 0x09, 0x05, 0x09, 0x06},
                {FBKNewTrackerCmd.NTrackerCmdSetNoticeInfo, new FBKParaNotice(), 0x09, 0x07},
                {FBKNewTrackerCmd.NTrackerCmdSetAlarmInfo, Arrays.asList(alarm, new FBKParaAlarm()), 0x09, 0x08, 0x09, 0x08},
                {FBKNewTrackerCmd.NTrackerCmdSetBikeInfo, 2.096, 0x09, 0x09},
                {FBKNewTrackerCmd.NTrackerCmdSetHRMax, 190, 0x09, 0x0a},
                {FBKNewTrackerCmd.NTrackerCmdSetANTInfo, 2, 0x09, 0x0b},
                {FBKNewTrackerCmd.NTrackerCmdOpenRealTImeSteps, true, 0x01, 0x01},
                {FBKNewTrackerCmd.NTrackerCmdOpenTakePhoto, true, 0x02, 0x02},
                {FBKNewTrackerCmd.NTrackerCmdOpenHRMode, true, 0x01, 0x04},
                {FBKNewTrackerCmd.NTrackerCmdOpenANCSMode, false, 0x02, 0x04},
                {FBKNewTrackerCmd.NTrackerCmdGetDeviceSupport, "", 0x03, 0x01},
                {FBKNewTrackerCmd.NTrackerCmdGetBeforeUtc, "", 0x03, 0x02},
                {FBKNewTrackerCmd.NTrackerCmdGetTotalRecord, "", 0x04, 0x00},
                {FBKNewTrackerCmd.NTrackerCmdGetStepRecord, "", 0x04, 0x01},
                {FBKNewTrackerCmd.NTrackerCmdGetSleepRecord, "", 0x04, 0x02},
                {FBKNewTrackerCmd.NTrackerCmdGetHRRecord, "", 0x04, 0x03},
                {FBKNewTrackerCmd.NTrackerCmdGetBikeRecord, "", 0x04, 0x04},
                {FBKNewTrackerCmd.NTrackerCmdGetTrainRecord, "", 0x04, 0x05},
                {FBKNewTrackerCmd.NTrackerCmdGetEverydayRecord, "", 0x04, 0x06}};
        int before = device.framesWritten().size();
        int expected = 0;
        for (Object[] row : sent) {
            // Adds one expected frame per pair, so the water row adds 2.
            expected += (row.length - 2) / 2;
            command((Enum<?>) row[0], row[1]);
            for (int i = 2; i < row.length; i += 2) {
                // Checking lastFrame before each ack shows that the next frame has not gone out
                // early.
                assertArrayEquals(row[0].toString(), new int[]{(int) row[i], (int) row[i + 1]}, head(device.lastFrame()));
                byte[] frame = device.ackLastFrame();
                if (row[0] == FBKNewTrackerCmd.NTrackerCmdSetSitInfo && i == 4) {
                    // The sit and water switches travel together.
                    assertArrayEquals(bytes(1, 1), value(frame));
                }
            }
        }
        // This is at least, not equal, because a resend before an ack adds another copy to
        // framesWritten.
        assertTrue(device.framesWritten().size() >= before + expected);
        assertEquals(0, calls.count("bleConnectError"));
    }

    @Test
    public void unansweredCommandIsResentSixTimesThenDropped() {
        connect(FBKBleDeviceType.BleNewTracker);
        command(FBKNewTrackerCmd.NTrackerCmdSetHRMax, 180);
        // GetBeforeUtc queues behind the unacknowledged HRMax frame, so lastFrame is still the
        // HRMax frame.
        command(FBKNewTrackerCmd.NTrackerCmdGetBeforeUtc, "");
        byte[] first = device.lastFrame();
        // While nothing is acknowledged, a second written frame can only be a resend of the first.
        await(() -> device.framesWritten().size() >= 2, 2000);
        device.ack(seqOf(first));
        // Acknowledging HRMax lets GetBeforeUtc out. It is never acknowledged, so it keeps being
        // resent while GetTotalRecord waits behind it.
        byte[] second = device.lastFrame();
        assertArrayEquals(new int[]{0x03, 0x02}, head(second));
        command(FBKNewTrackerCmd.NTrackerCmdGetTotalRecord, "");

        // After its first write and six resends, the next command goes out.
        await(() -> head(device.lastFrame())[0] == 0x04, 6000);
        int resends = 0;
        for (byte[] frame : device.framesWritten()) {
            // Resends compare equal byte for byte, seq included, so 7 means the first write plus
            // six resends.
            if (Arrays.equals(frame, second)) {
                resends++;
            }
        }
        assertEquals(7, resends);
    }

    @Test
    public void realTimeDataReachesTheListener() {
        connect(FBKBleDeviceType.BleNewTracker);
        // Only this block has ackType 1, so only seq 1 is acknowledged; all later blocks use 0.
        // The steps 0x0001f4 is 500, the distance 0x012c is 300 and the calories 0x14 is 20.
        device.sendFrame(1, 0x01, block(0x01, 1, 0, 0x01, 0xf4, 0, 0x01, 0x2c, 0, 0, 0x14));
        device.sendFrame(2, 0x01, block(0x02, 0, 0, 0, 0x64, 120));
        device.sendFrame(3, 0x02, block(0x01, 0, 1));
        device.sendFrame(4, 0x02, block(0x02, 0));
        device.sendFrame(5, 0x02, block(0x03, 0, 0x05));
        device.sendFrame(6, 0x03, block(0x01, 0, 1, 0xff, 0x3f, 1, 1, 1));
        device.sendFrame(7, 0x03, block(0x02, 0, 0x5e, 0x0b, 0x7a, 0x80));
        // In the standard Heart Rate Measurement layout the flags byte 0x10 has bit 0 clear, so
        // the rate is the single byte 66.
        device.notify(FBKBleUuids.UUID_HEARTRATE_NOTIFY, bytes(0x10, 66, 0x20, 0x03));

        Map<String, String> steps = (Map<String, String>) results(FBKResultType.ResultRealTimeSteps).get(0);
        assertEquals("500", steps.get("steps"));
        assertEquals("300", steps.get("distance"));
        assertEquals("20", steps.get("calories"));
        assertEquals("120", ((Map<String, String>) results(FBKResultType.ResultRTStepFrequency).get(0)).get("stepFrequency"));
        assertEquals(Arrays.asList(true), results(FBKResultType.ResultFindPhone));
        assertEquals(Arrays.asList(true), results(FBKResultType.ResultTakePhoto));
        assertEquals(Arrays.asList(FBKMusicStatus.MusicNext.ordinal()), results(FBKResultType.ResultMusicStatus));
        String syncTime = (String) results(FBKResultType.ResultLastSyncTime).get(0);
        assertEquals(19, syncTime.length());
        assertEquals("66", ((Map<String, Object>) results(FBKResultType.ResultRealTimeHR).get(0)).get("heartRate"));
        // The support flags are only logged; the one frame that asked for it is acknowledged.
        assertEquals(7, calls.count("bleConnectResult"));
        // For seq 1 the acknowledgement sums to 294, so its checksum byte is 0x26.
        assertArrayEquals(withChecksum(bytes(0xff, 0x20, 6, 0, 1, 0)), device.written(FBKBleUuids.UUID_COMMON_WRITE).get(0));
        assertEquals(1, device.written(FBKBleUuids.UUID_COMMON_WRITE).size());
    }

    @Test
    public void recordSyncIsAcknowledgedAndDeliveredOnceAtTheEnd() {
        connect(FBKBleDeviceType.BleNewTracker);
        command(FBKNewTrackerCmd.NTrackerCmdGetTotalRecord, "");
        // The record request is acknowledged before the device starts sending record frames.
        device.ackLastFrame();
        int[] time = {0x5e, 0x0b, 0x7a, 0x80};
        // All record blocks share the same four time bytes and have ackType 1, so seqs 10 to 13
        // each need an acknowledgement. The 0xff block in frame 13 ends the sync.
        device.sendFrame(10, 0x04, block(0x01, 1, time[0], time[1], time[2], time[3], 30, 2, 40, 3));
        device.sendFrame(11, 0x04, block(0x02, 1, time[0], time[1], time[2], time[3], 5, 6),
                block(0x03, 1, time[0], time[1], time[2], time[3], 70, 72, 75));
        device.sendFrame(12, 0x04, block(0x06, 1, time[0], time[1], time[2], time[3], 0, 0x27, 0x10, 0x02, 0x49, 0xf0, 0, 0x09, 0x29));
        device.sendFrame(13, 0x04, block(0x05, 1, time[0], time[1], time[2], time[3], time[0], time[1], time[2], time[3] + 60, 120, 150, 0, 200),
                block(0xff, 1));

        for (int seq = 10; seq <= 13; seq++) {
            byte[] ack = withChecksum(bytes(0xff, 0x20, 6, 0, seq, 0));
            assertTrue(device.written(FBKBleUuids.UUID_COMMON_WRITE).stream().anyMatch(w -> Arrays.equals(w, ack)));
        }
        List<Object> statuses = calls.firsts("bleConnectStatus");
        assertEquals(FBKBleDeviceStatus.Blesynchronizing, statuses.get(2));
        assertEquals(FBKBleDeviceStatus.BleSyncOver, statuses.get(statuses.size() - 1));
        List<Object> records = results(FBKResultType.ResultRecordData);
        // Record blocks from four frames arrive as one ResultRecordData, delivered after the end
        // block.
        assertEquals(1, records.size());
        Map<String, Object> record = (Map<String, Object>) records.get(0);
        List<Map<String, Object>> stepsRecord = (List<Map<String, Object>>) record.get("stepsRecord");
        assertEquals(2, stepsRecord.size());
        assertEquals("40", stepsRecord.get(1).get("steps"));
        // The expected value is the device time 0x5e0b7a80 less
        // FBKDateFormat.getNowTimeZoneSeconds, plus 60 seconds for the second entry.
        assertEquals(String.valueOf(0x5e0b7a80L - FBKDateFormat.getNowTimeZoneSeconds() + 60), stepsRecord.get(1).get("timeStamps"));
        assertEquals(2, ((List<?>) record.get("sleepRecord")).size());
        assertEquals(3, ((List<?>) record.get("heartRateRecord")).size());
        Map<String, Object> everyDay = ((List<Map<String, Object>>) record.get("everyDayRecord")).get(0);
        // The steps come from 0x2710, which is 10000; the calories come from 0x0929, which is 2345
        // and shows as 234.5.
        assertEquals("10000", everyDay.get("steps"));
        assertEquals("1.5", everyDay.get("distance"));
        assertEquals("234.5", everyDay.get("calories"));
        Map<String, Object> train = ((List<Map<String, Object>>) record.get("trainRecord")).get(0);
        assertEquals("150", train.get("maxHeartRate"));
        assertEquals("200", train.get("calories"));

        // A link error during the next sync hands over what came so far.
        device.sendFrame(14, 0x04, block(0x03, 1, time[0], time[1], time[2], time[3], 80));
        device.dropLink();
        records = results(FBKResultType.ResultRecordData);
        assertEquals(2, records.size());
        Map<String, Object> flushed = (Map<String, Object>) records.get(1);
        // The flushed record holds only the list that received data.
        assertEquals(Arrays.asList("heartRateRecord"), Arrays.asList(flushed.keySet().toArray()));
    }

    @Test
    public void badChecksumIsDroppedAndARepeatedRecordFrameCountsOnce() {
        connect(FBKBleDeviceType.BleNewTracker);
        byte[] bad = FakeBleDevice.packets(1, 0x02, block(0x01, 1, 1)).get(0);
        // Bumping the last byte breaks the checksum that packets computed, so the library ignores
        // the packet: it neither delivers a result nor acknowledges it.
        bad[bad.length - 1]++;
        device.notify(FBKBleUuids.UUID_COMMON_NOTIFY, bad);
        assertEquals(0, calls.count("bleConnectResult"));
        assertTrue(device.written(FBKBleUuids.UUID_COMMON_WRITE).isEmpty());

        device.sendFrame(2, 0x04, block(0x03, 1, 0x5e, 0x0b, 0x7a, 0x80, 70));
        // The same seq and contents are sent twice; the record must count the entry only once.
        device.sendFrame(2, 0x04, block(0x03, 1, 0x5e, 0x0b, 0x7a, 0x80, 70));
        device.sendFrame(3, 0x04, block(0xff, 1));
        // Both copies are acknowledged, so the device stops resending.
        assertEquals(3, device.written(FBKBleUuids.UUID_COMMON_WRITE).size());
        Map<String, Object> record = (Map<String, Object>) results(FBKResultType.ResultRecordData).get(0);
        assertEquals(1, ((List<?>) record.get("heartRateRecord")).size());
    }

    @Test
    public void boxingSendsTimeAndRecordRequestAndReportsPunches() {
        connect(FBKBleDeviceType.BleBoxing);
        versionReport();
        // Acknowledges the set-time frame so the record request goes out at once.
        device.ackLastFrame();
        command(FBKBoxingCmd.BoxingCmdGetTotalRecord, "");
        assertArrayEquals(new int[]{0x04, 0x00}, head(device.lastFrame()));

        // ackType 0, so nothing is acknowledged. The fist count is 12, 0x012c is 300 and 0x03e8 is
        // 1000.
        device.sendFrame(1, 0x01, block(0x03, 0, 0, 12, 2, 0x01, 0x2c, 0, 0x64, 0, 0x50, 0, 0x03, 0xe8, 0, 0, 0x50));
        Map<String, String> fist = (Map<String, String>) results(FBKResultType.ResultRTFistInfo).get(0);
        assertEquals("12", fist.get("fistNumber"));
        assertEquals("300", fist.get("fistOutTime"));
        assertEquals("1000", fist.get("fistSpeed"));
        // The same block with six more bytes: four time bytes, then 0 and 250.
        device.sendFrame(2, 0x01, block(0x03, 0, 0, 13, 2, 0x01, 0x2c, 0, 0x64, 0, 0x50, 0, 0x03, 0xe8, 0, 0, 0x50,
                0x5e, 0x0b, 0x7a, 0x80, 0, 250));
        fist = (Map<String, String>) results(FBKResultType.ResultRTFistInfo).get(1);
        // Expected: the device seconds minus the 7200 zone offset, scaled to milliseconds, plus
        // the trailing 250.
        assertEquals(String.valueOf((0x5e0b7a80L - 7200) * 1000 + 250), fist.get("fistTimeStamps"));

        device.sendFrame(3, 0x04, block(0x07, 1, 0x5e, 0x0b, 0x7a, 0x80, 0, 0x01, 0x2c), block(0xff, 1));
        Map<String, Object> record = (Map<String, Object>) results(FBKResultType.ResultRecordData).get(0);
        // 0x012c is 300.
        assertEquals("300", ((List<Map<String, Object>>) record.get("boxingRecord")).get(0).get("fistNumber"));
    }

    @Test
    public void bikeComputerHandlesFitFiles() {
        connect(FBKBleDeviceType.BleBikeComputer);
        versionReport();
        device.ackLastFrame();
        // Each row holds a command, its data, the expected key mark under command id 0x07, and the
        // expected value bytes of that frame.
        Object[][] sent = {
                {FBKBikeComputerCmd.BikeComputerCmdGetFitList, "", 0x01, bytes()},
                {FBKBikeComputerCmd.BikeComputerCmdGetFitFile, "a.fit", 0x02, "a.fit".getBytes()},
                {FBKBikeComputerCmd.BikeComputerCmdDeleteFit, "a.fit", 0x04, bytes(1, 'a', '.', 'f', 'i', 't')},
                {FBKBikeComputerCmd.BikeComputerCmdDeleteFitHis, "", 0x04, bytes(2)},
                {FBKBikeComputerCmd.BikeComputerCmdDeleteFitAll, "", 0x04, bytes(3)},
                {FBKBikeComputerCmd.BikeComputerCmdSetZone, -3600, 0x05, bytes(0xff, 0xff, 0xf1, 0xf0)}};
        for (Object[] row : sent) {
            command((Enum<?>) row[0], row[1]);
            // Each command is acknowledged right away, so the next row's command is sent and not
            // queued.
            byte[] frame = device.ackLastFrame();
            assertArrayEquals(row[0].toString(), new int[]{0x07, (int) row[2]}, head(frame));
            assertArrayEquals(row[0].toString(), (byte[]) row[3], value(frame));
        }

        // The file names are length-prefixed: 5 then "a.fit", 4 then "b.fi".
        device.sendFrame(1, 0x07, block(0x01, 1, 5, 'a', '.', 'f', 'i', 't', 4, 'b', '.', 'f', 'i'));
        List<Map<String, Object>> names = (List<Map<String, Object>>) results(FBKResultType.ResultFitList).get(0);
        assertEquals("a.fit", names.get(0).get("fileName"));
        assertEquals("b.fi", names.get(1).get("fileName"));

        int[] part1 = new int[20];
        for (int i = 0; i < part1.length; i++) {
            part1[i] = i;
        }
        // The payload is 4 + 3 + 20 = 27 bytes, so sendFrame sends two packets, marked 0x80 and
        // 0xc1. This part alone must not deliver a file.
        device.sendFrame(2, 0x07, block(0x02, 1, part1));
        assertTrue(results(FBKResultType.ResultFitData).isEmpty());
        // Block 0x03 adds the last two bytes, completing a 22-byte file.
        device.sendFrame(3, 0x07, block(0x03, 1, 20, 21));
        byte[] file = (byte[]) results(FBKResultType.ResultFitData).get(0);
        assertEquals(22, file.length);
        assertEquals(21, file[21]);
        assertNull(calls.last("bleConnectError"));
    }
}
