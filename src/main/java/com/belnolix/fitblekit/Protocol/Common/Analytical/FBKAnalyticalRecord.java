/*
 * Gathers sync data from three entry points: record blocks, weight history and FIT file blocks.
 * Record kinds 0x01 to 0x04 go to an FBKOldAnalytical, which keeps its own collection; the other
 * kinds go into the lists held here. analyticalComplete builds a fresh result map, has the old
 * parser finish so its records merge in through its callback, adds the lists, clears them and
 * delivers the map. FIT data is kept apart: it is buffered across blocks and delivered on its own,
 * one file at a time.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import com.belnolix.fitblekit.Protocol.OldTracker.Analytical.FBKOldAnalytical;
import com.belnolix.fitblekit.Protocol.OldTracker.Analytical.FBKOldAnalyticalCallBack;
import com.belnolix.fitblekit.Tools.FBKDateFormat;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the history a device sends during a sync and delivers it in one map when the sync
 * ends, or when the link fails. Each block arrives with its keyMark at index 0. Times are the
 * device's local seconds, 4 bytes; every value is big-endian and reported as a String.
 * <pre>
 * Records (command 0x04), several in one block where the layout allows:
 * 0x01 steps, 0x02 sleep, 0x03 heart rate, 0x04 bike   FBKOldAnalytical's layouts of its keys 4, 5,
 *      8 and 9, under its keys stepsRecord, sleepRecord, heartRateRecord and speedRecord
 * 0x05 train       start 4, end 4, average heart rate 1, maximum heart rate 1, calories 2: trainRecord
 * 0x06 every day   time 4, steps 3, distance 3 (1/100000), calories 3 (1/10): everyDayRecord
 * 0x07 boxing      time 4, punches 3: boxingRecord
 * 0xff             end of the sync
 * Weight history (command 0x06, keyMark 0x02): time 4, weight 2, units 1, ohm 2, encryptOhm 3,
 *      device type 1: weightRecord, with the keys of a live weight
 * FIT files (command 0x07): 0x01 the name list (each name led by its length), 0x02 a data block
 *      with more to come, 0x03 the last data block
 * </pre>
 */
public class FBKAnalyticalRecord {

    public interface FBKAnalyticalRecordCallBack {
        /**
         * Receives the merged map each time analyticalComplete runs.
         */
        void analyticalRecord(Object resultData, FBKAnalyticalRecord analyticalRecord);

        /**
         * Receives one map per name, holding it under "fileName".
         */
        void fitFileList(List<Map<String, Object>> nameList, FBKAnalyticalRecord analyticalRecord);

        /**
         * Receives the bytes of one whole file, with the block marks removed.
         */
        void fitFileData(byte[] fitFileByte, FBKAnalyticalRecord analyticalRecord);
    }

    private FBKAnalyticalRecordCallBack m_recordCallBack;
    /**
     * Replaced at each completion, so a map that has already been delivered is not refilled by the
     * next sync.
     */
    private Map<String, Object> m_resultMap = new HashMap<>();
    /**
     * These lists grow across blocks and are copied into the result, then cleared, on completion.
     */
    private List<Map<String, Object>> trainArray = new ArrayList<>();
    private List<Map<String, Object>> everyDayArray = new ArrayList<>();
    private List<Map<String, Object>> boxingArray = new ArrayList<>();
    private List<Map<String, Object>> weightArray = new ArrayList<>();
    /**
     * Holds the file blocks received so far, until the last one arrives.
     */
    private ByteArrayOutputStream m_fitFileData = new ByteArrayOutputStream();

    /**
     * Parses and collects the kinds it shares with the old tracker; its record map is merged into
     * this one on completion.
     */
    private FBKOldAnalytical m_oldAnalytical = new FBKOldAnalytical(new FBKOldAnalyticalCallBack() {
        @Override
        public void bleAnalyticalResult(Object result, int key, FBKResultType resultType, FBKOldAnalytical analytical) {
            // Only record results are merged; other result types from the old parser are ignored.
            if (resultType == FBKResultType.ResultRecordData) {
                m_resultMap.putAll((Map<String, Object>) result);
            }
        }
    });

    public FBKAnalyticalRecord(FBKAnalyticalRecordCallBack recordCallBack) {
        m_recordCallBack = recordCallBack;
    }

    /****************************************历史记录****************************************/
    public void analyticalRecord(byte[] recordByte) {
        // The mark is read unsigned so 0xff compares as 255; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        int keyMark = recordByte[0] & 0xff;
        byte[] value = Arrays.copyOfRange(recordByte, 1, recordByte.length);
        // Kinds 0x01 to 0x04 go to the old parser as its keys 4, 5, 8 and 9, with the mark
        // removed.
        if (keyMark == 0x01) {
            m_oldAnalytical.analyBigData(value, 4);
        } else if (keyMark == 0x02) {
            m_oldAnalytical.analyBigData(value, 5);
        } else if (keyMark == 0x03) {
            m_oldAnalytical.analyBigData(value, 8);
        } else if (keyMark == 0x04) {
            m_oldAnalytical.analyBigData(value, 9);
        } else if (keyMark == 0x05) {
            // Only whole 12-byte records are read; for example, 25 bytes give two records and the
            // last byte is ignored.
            for (int k = 0; k + 12 <= value.length; k += 12) {
                Map<String, Object> record = new HashMap<>();
                record.put("startTime", timeString(number(value, k, 4)));
                record.put("endTime", timeString(number(value, k + 4, 4)));
                record.put("avgHeartRate", String.valueOf(number(value, k + 8, 1)));
                record.put("maxHeartRate", String.valueOf(number(value, k + 9, 1)));
                record.put("calories", String.valueOf(number(value, k + 10, 2)));
                trainArray.add(record);
            }
        } else if (keyMark == 0x06) {
            for (int k = 0; k + 13 <= value.length; k += 13) {
                Map<String, Object> record = timeRecord(value, k, "createTime");
                record.put("steps", String.valueOf(number(value, k + 4, 3)));
                // Example: 0x01,0x86,0xA0 is 100000 and gives "1.0"; calories 0x00,0x04,0xD2 is
                // 1234 and gives "123.4".
                record.put("distance", String.valueOf(number(value, k + 7, 3) / 100000.0));
                record.put("calories", String.valueOf(number(value, k + 10, 3) / 10.0));
                everyDayArray.add(record);
            }
        } else if (keyMark == 0x07) {
            for (int k = 0; k + 7 <= value.length; k += 7) {
                Map<String, Object> record = timeRecord(value, k, "createTime");
                record.put("fistNumber", String.valueOf(number(value, k + 4, 3)));
                boxingArray.add(record);
            }
        } else if (keyMark == 0xff) {
            // Other marks are ignored.
            analyticalComplete();
        }
    }

    /****************************************体重历史****************************************/
    public void analyticalWeightData(byte[] weightByte) {
        // Starts at 1 to skip the mark, which is not checked here. For example, 27 bytes give
        // records at 1 and 14, and the last byte is ignored.
        for (int k = 1; k + 13 <= weightByte.length; k += 13) {
            Map<String, Object> record = timeRecord(weightByte, k, "weightTime");
            // Weight, ohm and the other fields are kept as raw integers, unscaled.
            record.put("weight", String.valueOf(number(weightByte, k + 4, 2)));
            record.put("units", String.valueOf(number(weightByte, k + 6, 1)));
            record.put("ohm", String.valueOf(number(weightByte, k + 7, 2)));
            record.put("encryptOhm", String.valueOf(number(weightByte, k + 9, 3)));
            record.put("deviceType", String.valueOf(number(weightByte, k + 12, 1)));
            weightArray.add(record);
        }
    }

    /****************************************FIT 文件****************************************/
    public void analyticalFitFile(byte[] fitByte) {
        int keyMark = fitByte[0] & 0xff;
        if (keyMark == 0x01) {
            List<Map<String, Object>> nameList = new ArrayList<>();
            int k = 1;
            while (k < fitByte.length) {
                // A length that runs past the end is clamped to the bytes left. For example,
                // [0x01, 3, a, b, c, 5, x] gives "abc" and then "x". A length of 0 gives an empty
                // name and moves on by one byte.
                int nameLength = Math.min(fitByte[k] & 0xff, fitByte.length - k - 1);
                Map<String, Object> nameMap = new HashMap<>();
                nameMap.put("fileName", new String(fitByte, k + 1, nameLength, StandardCharsets.UTF_8));
                nameList.add(nameMap);
                k += nameLength + 1;
            }
            m_recordCallBack.fitFileList(nameList, this);
        } else if (keyMark == 0x02 || keyMark == 0x03) {
            // Only the payload is appended, without the mark; other marks are ignored.
            m_fitFileData.write(fitByte, 1, fitByte.length - 1);
            if (keyMark == 0x03) {
                m_recordCallBack.fitFileData(m_fitFileData.toByteArray(), this);
                // The buffer is emptied after delivery, so the next file starts from nothing.
                m_fitFileData.reset();
            }
        }
    }

    /**
     * Delivers everything collected, an empty map when there is nothing, and starts afresh. A
     * file transfer cut short is dropped.
     */
    public void analyticalComplete() {
        // The map is replaced before the old parser finishes, so what it merges lands in the map
        // about to be delivered.
        m_resultMap = new HashMap<>();
        m_oldAnalytical.analyticalComplete();
        putRecord("trainRecord", trainArray);
        putRecord("everyDayRecord", everyDayArray);
        putRecord("boxingRecord", boxingArray);
        putRecord("weightRecord", weightArray);
        // A file that has not received its last block is dropped here.
        m_fitFileData.reset();
        // The map is delivered even when empty, which tells the caller the sync is over.
        m_recordCallBack.analyticalRecord(m_resultMap, this);
    }

    private void putRecord(String key, List<Map<String, Object>> recordArray) {
        if (recordArray.size() > 0) {
            // A copy goes into the result so that clearing the list does not empty what was
            // delivered; an empty list leaves its key out.
            m_resultMap.put(key, new ArrayList<>(recordArray));
            recordArray.clear();
        }
    }

    /**
     * Reads length bytes, unsigned and big-endian, into a long, so a 4-byte 0xFFFFFFFF stays
     * positive. Example: 0x01,0x02 gives 258. Callers check the bounds in their loop conditions.
     */
    private long number(byte[] data, int start, int length) {
        long number = 0;
        for (int i = start; i < start + length; i++) {
            number = (number << 8) + (data[i] & 0xff);
        }
        return number;
    }

    /**
     * A record holding the UTC seconds of the device time at start, and that time formatted under
     * timeKey.
     */
    private Map<String, Object> timeRecord(byte[] data, int start, String timeKey) {
        long deviceSeconds = number(data, start, 4);
        Map<String, Object> record = new HashMap<>();
        // Example: if getNowTimeZoneSeconds returns 28800, a device time of 1700028800 is stored
        // as "1700000000".
        record.put("timeStamps", String.valueOf(deviceSeconds - FBKDateFormat.getNowTimeZoneSeconds()));
        record.put(timeKey, timeString(deviceSeconds));
        return record;
    }

    private String timeString(long deviceSeconds) {
        long myUtc = deviceSeconds - FBKDateFormat.getNowTimeZoneSeconds();
        // SimpleDateFormat formats in the JVM's default zone; a new one is made on each call,
        // since the class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(myUtc * 1000L));
    }
}
