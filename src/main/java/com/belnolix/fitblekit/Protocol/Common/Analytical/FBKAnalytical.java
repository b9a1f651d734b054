/*
 * Turns raw BLE notification packets from a fitness device into typed results delivered through
 * FBKAnalyticalCallBack.bleAnalyticalData, each tagged with an FBKResultType. receiveBleData
 * checks each packet's checksum, reports acknowledgement frames and joins multi-packet messages in
 * a queue that persists between calls. analyticalBleData then splits a whole message into
 * key-tagged blocks and routes each block by command id to a decoder in this class. Record,
 * weight-history and file-transfer blocks go to FBKAnalyticalRecord, and hub blocks to
 * FBKAnalyticalHub. Packets must be passed in arrival order, because fragments are concatenated in
 * the order they are queued.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import android.util.Log;

import com.belnolix.fitblekit.API.NewTracker.FBKMusicStatus;
import com.belnolix.fitblekit.Tools.FBKDateFormat;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKAnalytical {
    private static final String TAG = FBKAnalytical.class.getSimpleName();
    /**
     * Parser for record sync, weight history and file-transfer blocks. It reports back through
     * analyticalRecordCallBack, not directly to the outer callback.
     */
    private FBKAnalyticalRecord analyticalRecord;
    /**
     * Hub decoder. Each method takes a whole block, key byte included, and returns the object
     * passed on to the callback unchanged.
     */
    private FBKAnalyticalHub analyticalHub;
    /**
     * Receiver of every decoded result, including those from the record parser. It is set once in
     * the constructor and is never null-checked before use.
     */
    private FBKAnalyticalCallBack m_analyticalCallBack;
    /**
     * Payloads of a multi-packet message collected so far, in arrival order. The state lives
     * across receiveBleData calls and is cleared when a new first fragment arrives or after an end
     * fragment is handled.
     */
    private List<byte[]> m_receiveQueueArray = new ArrayList<>();
    /**
     * Copy of the last message that passed the duplicate check in analyticalBleData. It starts
     * empty and is replaced whenever a message is processed.
     */
    private byte[] m_compareByte = new byte[0];
    /**
     * Adapter from the record parser's callbacks to the outer callback. It tags each result with
     * its FBKResultType and passes this FBKAnalytical, not the record parser, as the source.
     */
    private FBKAnalyticalRecord.FBKAnalyticalRecordCallBack analyticalRecordCallBack = new FBKAnalyticalRecord.FBKAnalyticalRecordCallBack() {
        @Override
        public void analyticalRecord(Object resultData, FBKAnalyticalRecord analyticalRecord) {
            // Record data takes the same ResultRecordData tag as the live weight measurement in
            // weightData, so the receiver must tell them apart by the payload type.
            m_analyticalCallBack.bleAnalyticalData(resultData, FBKResultType.ResultRecordData, FBKAnalytical.this);

        }

        @Override
        public void fitFileList(List<Map<String, Object>> nameList, FBKAnalyticalRecord analyticalRecord) {
            m_analyticalCallBack.bleAnalyticalData(nameList, FBKResultType.ResultFitList, FBKAnalytical.this);
        }

        @Override
        public void fitFileData(byte[] fitFileByte, FBKAnalyticalRecord analyticalRecord) {
            m_analyticalCallBack.bleAnalyticalData(fitFileByte, FBKResultType.ResultFitData, FBKAnalytical.this);
        }
    };

    /**
     * The callback is stored before the record parser is built, because the parser's callbacks
     * forward to m_analyticalCallBack.
     */
    public FBKAnalytical(FBKAnalyticalCallBack analyticalCallBack) {
        m_analyticalCallBack = analyticalCallBack;
        analyticalRecord = new FBKAnalyticalRecord(analyticalRecordCallBack);
        analyticalHub = new FBKAnalyticalHub();
    }

    /**
     * Forwards a link error to the record parser through analyticalComplete. No other state here
     * changes, so a partly collected fragment queue is kept.
     */
    public void receiveBleError() {
        analyticalRecord.analyticalComplete();
    }


    /**
     * Packet layout as read here: byte 1 is a control byte, payload bytes run from index 3 up to
     * the last byte, and the last byte is a checksum. Null or empty input is ignored.
     */
    public void receiveBleData(byte[] bleByte) {
        if (bleByte == null || bleByte.length == 0) {
            return;
        }
        Log.e(TAG, "receiveBleData---" + Thread.currentThread().getId() + "------" + FBKSpliceBle.bytesToHexString(bleByte));
        // The checksum is the low 8 bits of the sum of all bytes except the last. For example,
        // 0x01 0x02 0x03 needs a final byte of 0x06, and bytes summing to 0x1FE need 0xFE.
        int lastNumber = bleByte[bleByte.length - 1] & 0xff;
        int checkNumber = 0;
        for (int i = 0; i < bleByte.length - 1; i++) {
            checkNumber += (bleByte[i] & 0xff);
        }
        // A packet with a bad checksum is dropped with no callback. Any fragment queue already
        // collected is left as it was.
        if (lastNumber != checkNumber % 256) {
            Log.e(TAG, "数据校验失败！！！");
            return;
        }
        // Packets of four bytes or fewer pass the checksum but carry no payload, so they are
        // ignored.
        if (bleByte.length > 4) {
            int byte1 = bleByte[1] & 0xff;
            // A control byte of exactly 0x20 marks an acknowledgement from the device. It is
            // reported as ResultSendSuseed instead of being parsed as data.
            if (byte1 == 0x20 && bleByte.length >= 5) {//ACK
                int byte3 = bleByte[3] & 0xff;
                int byte4 = bleByte[4] & 0xff;
                // Bytes 3 and 4 form a big-endian sequence number. For example, 0x01 0x2C gives
                // 256 + 44 = 300.
                int sortNumber = (byte3 << 8) + byte4;
                Log.e(TAG, "receiveBleData ack data ---" + Thread.currentThread().getId() + "---" + sortNumber);
                m_analyticalCallBack.bleAnalyticalData(sortNumber, FBKResultType.ResultSendSuseed, FBKAnalytical.this);
            } else {
                // Three fields of the control byte decide reassembly: isMore (position 7) says the
                // message spans several packets, isEnd (position 6) marks the last one, and bagNo
                // (positions 0 to 3) is the fragment index.
                int isMore = FBKSpliceBle.getIntBit(byte1, 7, 7);
                int isEnd = FBKSpliceBle.getIntBit(byte1, 6, 6);
                int bagNo = FBKSpliceBle.getIntBit(byte1, 0, 3);
                // The payload excludes the three leading bytes and the trailing checksum, so its
                // length is total minus 4. A 20-byte packet gives 16 payload bytes copied from
                // indexes 3 to 18.
                byte[] valueByte = new byte[bleByte.length - 4];
                for (int i = 3; i < bleByte.length - 1; i++) {
                    valueByte[i - 3] = bleByte[i];
                }
                // A single-packet message is parsed at once and does not touch the fragment queue.
                if (isMore == 0) {
                    analyticalBleData(valueByte);
                } else {
                    // A first fragment (index 0, not end) clears the queue, so leftovers from an
                    // interrupted message are not joined to the new one.
                    if (isEnd == 0 && bagNo == 0) {
                        m_receiveQueueArray.clear();
                        m_receiveQueueArray.add(valueByte);
                    } else if (isEnd == 0 && bagNo != 0) {
                        // A middle fragment is appended without checking that its index follows
                        // the previous one. Only the final count check below catches a gap.
                        m_receiveQueueArray.add(valueByte);
                    } else {
                        // An end fragment completes the message. The total length is summed first
                        // so the concatenated array can be sized exactly.
                        m_receiveQueueArray.add(valueByte);
                        int valueLong = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            valueLong += m_receiveQueueArray.get(i).length;
                        }
                        byte[] resultByte = new byte[valueLong];
                        int resultRow = 0;
                        for (int i = 0; i < m_receiveQueueArray.size(); i++) {
                            byte[] listByte = m_receiveQueueArray.get(i);
                            for (int j = 0; j < listByte.length; j++) {
                                resultByte[resultRow] = listByte[j];
                                resultRow++;
                            }
                        }
                        // The joined message is parsed only when the queue holds exactly bagNo + 1
                        // fragments. For example, fragments 0, 1 and an end fragment with bagNo 2
                        // give 3 == 2 + 1. If a middle packet was lost, only 2 are queued and the
                        // whole message is dropped.
                        if (m_receiveQueueArray.size() == bagNo + 1) {
                            analyticalBleData(resultByte);
                        }
                        // The queue is cleared whether or not the message was accepted, so a
                        // failed message never leaks into the next one.
                        m_receiveQueueArray.clear();
                    }
                }
            }

        }
    }

    /**
     * Message layout: bytes 0 and 1 are a big-endian sequence number, byte 2 is the command id,
     * and bytes 4, 5 and 6 are the first block's key, ack flag and value length. Values start at
     * byte 7. Byte 3 is not read. Messages shorter than 7 bytes are ignored.
     */
    private void analyticalBleData(byte[] bleByte) {
        if (bleByte.length < 7) {
            return;
        }
        int byte0 = bleByte[0] & 0xff;
        int byte1 = bleByte[1] & 0xff;
        int sortNum = (byte0 << 8) + byte1;
        int cmdId = bleByte[2] & 0xff;
        int keyMark = bleByte[4] & 0xff;
        int ackType = bleByte[5] & 0xff;
        int valueLong = bleByte[6] & 0xff;
        int byteNum = 7;
        // Only the first block's ack flag is checked. Later blocks' ack bytes are read but never
        // trigger ResultAck. The ack is reported before the duplicate check, so it is sent even
        // for a repeated record message.
        if (ackType != 0) {
            Log.e(TAG, "sortNum---" + Thread.currentThread().getId() + "---" + sortNum);
            m_analyticalCallBack.bleAnalyticalData(sortNum, FBKResultType.ResultAck, FBKAnalytical.this);
        }
        // Duplicates are skipped only for command 0x04 (records): such a message is dropped when
        // compareByte reports that it matches the last processed one. Every other command is
        // always processed, and each processed message becomes the new comparison copy.
        if (!FBKSpliceBle.compareByte(m_compareByte, bleByte) || cmdId != 0x04) {
            m_compareByte = new byte[bleByte.length];
            for (int i = 0; i < bleByte.length; i++) {
                m_compareByte[i] = bleByte[i];
            }
            // At most 32 blocks are decoded from one message. Each pass sends one block, then
            // reads the next three-byte header.
            for (int i = 0; i < 32; i++) {
                // A block whose declared length runs past the message end is not sent, and
                // decoding stops there.
                if (valueLong + byteNum > bleByte.length) {
                    break;
                }
                // Each block goes to the decoders as its key byte followed by its value. For
                // example, key 0x01 with a 9-byte value gives a 10-byte array, which is the length
                // realtimeData needs for steps.
                byte[] resultByte = new byte[valueLong + 1];
                resultByte[0] = (byte) keyMark;
                int row = 1;
                for (int j = byteNum; j < valueLong + byteNum; j++) {
                    resultByte[row] = bleByte[j];
                    row++;
                }
                Log.e(TAG, "analyticalBleData---" + Thread.currentThread().getId() + "---" + cmdId + "---" + keyMark + "---" + ackType + "---" + FBKSpliceBle.bytesToHexString(resultByte));
                switch (cmdId) {
                    case 0x01:
                        realtimeData(resultByte);
                        break;
                    case 0x02:
                        smartControl(resultByte);
                        break;
                    case 0x03:
                        standByFunction(resultByte);
                        break;
                    case 0x04:
                        // Every record block first sends ResultSyncing with an empty payload, so
                        // the receiver sees one syncing event per block before the record parser
                        // handles it.
                        m_analyticalCallBack.bleAnalyticalData("", FBKResultType.ResultSyncing, FBKAnalytical.this);
                        analyticalRecord.analyticalRecord(resultByte);
                        break;
                    case 0x05:
                        protocolVersion(resultByte);
                        break;
                    case 0x06:
                        weightData(resultByte);
                        break;
                    case 0x07://文件传输
                        analyticalRecord.analyticalFitFile(resultByte);
                        break;
                    case 0x08:
                        hubData(resultByte);
                        break;
                }
                // When the block ends exactly at the message end, decoding is complete. Otherwise
                // another header must follow.
                if (valueLong + byteNum == bleByte.length) {
                    break;
                } else {
                    // Next block starts after the current value plus its 3 header bytes
                    int nextByteNum = byteNum + valueLong + 3;
                    // The next header needs three bytes after the current value. For example, a
                    // 14-byte message with a 5-byte value at 7 ends at 12, and 12 + 3 = 15 > 14,
                    // so decoding stops.
                    if (nextByteNum > bleByte.length) {
                        break;
                    }
                    // The header bytes are read from the old byteNum and valueLong before either
                    // is updated, so the order of these four assignments matters.
                    keyMark = bleByte[byteNum + valueLong] & 0xff;
                    ackType = bleByte[byteNum + valueLong + 1] & 0xff;
                    valueLong = bleByte[byteNum + valueLong + 2] & 0xff;
                    byteNum = nextByteNum;
                }
            }
        }
    }

    /****************************************实时运动数据****************************************/
    private void realtimeData(byte[] byteData) {
        // Real-time decoders check both the key byte and an exact or minimum length. A block that
        // matches neither branch is dropped without a callback.
        if (byteData.length > 0) {
            int keyMark = byteData[0] & 0xff;
            // Steps, distance and calories are each 24-bit big-endian values at bytes 1–3, 4–6 and
            // 7–9. For example, 0x00 0x27 0x10 gives 10000.
            if (keyMark == 0x01 && byteData.length == 10) {//步数、距离、卡路里
                Map<String, String> resultMap = new HashMap<>();
                int stepByte1 = byteData[1] & 0xff;
                int stepByte2 = byteData[2] & 0xff;
                int stepByte3 = byteData[3] & 0xff;
                String steps = String.valueOf((stepByte1 << 16) + (stepByte2 << 8) + stepByte3);
                int disByte1 = byteData[4] & 0xff;
                int disByte2 = byteData[5] & 0xff;
                int disByte3 = byteData[6] & 0xff;
                String distance = String.valueOf((disByte1 << 16) + (disByte2 << 8) + disByte3);
                int kcalByte1 = byteData[7] & 0xff;
                int kcalByte2 = byteData[8] & 0xff;
                int kcalByte3 = byteData[9] & 0xff;
                String calories = String.valueOf((kcalByte1 << 16) + (kcalByte2 << 8) + kcalByte3);
                // The timestamp comes from the phone clock at decode time, not from the device. It
                // is cut to whole seconds, and the formatted string uses the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long timeStamps = System.currentTimeMillis() / 1000;
                Date date = new Date(timeStamps * 1000);
                String timeString = dateFormat.format(date);
                resultMap.put("steps", steps);
                resultMap.put("distance", distance);
                resultMap.put("calories", calories);
                resultMap.put("timeStamps", String.valueOf(timeStamps));
                resultMap.put("createTime", timeString);
                m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRealTimeSteps, FBKAnalytical.this);
            } else if (keyMark == 0x02 && byteData.length >= 5) {//步频
                Map<String, String> resultMap = new HashMap<>();
                int stepByte1 = byteData[1] & 0xff;
                int stepByte2 = byteData[2] & 0xff;
                int stepByte3 = byteData[3] & 0xff;
                String steps = String.valueOf((stepByte1 << 16) + (stepByte2 << 8) + stepByte3);

                int stepFrequency = byteData[4] & 0xff;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long timeStamps = System.currentTimeMillis() / 1000;
                Date date = new Date(timeStamps * 1000);
                String timeString = dateFormat.format(date);

                // Calories are read only when the block is exactly 8 bytes. Any other accepted
                // length reports "0".
                String calNum = "0";
                if (byteData.length == 8) {
                    int calByte1 = byteData[5] & 0xff;
                    int calByte2 = byteData[6] & 0xff;
                    int calByte3 = byteData[7] & 0xff;
                    calNum = String.valueOf((calByte1 << 16) + (calByte2 << 8) + calByte3);
                }

                resultMap.put("steps", steps);
                resultMap.put("calories", calNum);
                resultMap.put("stepFrequency", String.valueOf(stepFrequency));
                resultMap.put("timeStamps", String.valueOf(timeStamps));
                resultMap.put("createTime", timeString);
                m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRTStepFrequency, FBKAnalytical.this);
            } else if (keyMark == 0x03 && (byteData.length == 16 || byteData.length == 22)) {//出拳信息
                Map<String, String> resultMap = new HashMap<>();
                int fistNumberByte1 = byteData[1] & 0xff;
                int fistNumberByte2 = byteData[2] & 0xff;
                String fistNumber = String.valueOf((fistNumberByte1 << 8) + fistNumberByte2);
                resultMap.put("fistNumber", fistNumber);
                int fistType = byteData[3] & 0xff;
                resultMap.put("fistType", String.valueOf(fistType));
                // insertNumber shifts every field after fistType by one byte. The out, in and
                // power times sit at 4–5, 6–7 and 8–9, speed at 10–12 and distance at 13–15.
                int insertNumber = 1;
                int fistOutTimeByte1 = byteData[3 + insertNumber] & 0xff;
                int fistOutTimeByte2 = byteData[4 + insertNumber] & 0xff;
                String fistOutTime = String.valueOf((fistOutTimeByte1 << 8) + fistOutTimeByte2);
                resultMap.put("fistOutTime", fistOutTime);
                int fistInTimeByte1 = byteData[5 + insertNumber] & 0xff;
                int fistInTimeByte2 = byteData[6 + insertNumber] & 0xff;
                String fistInTime = String.valueOf((fistInTimeByte1 << 8) + fistInTimeByte2);
                resultMap.put("fistInTime", fistInTime);
                int fistPowerByte1 = byteData[7 + insertNumber] & 0xff;
                int fistPowerByte2 = byteData[8 + insertNumber] & 0xff;
                String fistPower = String.valueOf((fistPowerByte1 << 8) + fistPowerByte2);
                resultMap.put("fistPower", fistPower);
                int fistSpeedByte1 = byteData[9 + insertNumber] & 0xff;
                int fistSpeedByte2 = byteData[10 + insertNumber] & 0xff;
                int fistSpeedByte3 = byteData[11 + insertNumber] & 0xff;
                String fistSpeed = String.valueOf((fistSpeedByte1 << 16) + (fistSpeedByte2 << 8) + fistSpeedByte3);
                resultMap.put("fistSpeed", fistSpeed);
                int fistDisByte1 = byteData[12 + insertNumber] & 0xff;
                int fistDisByte2 = byteData[13 + insertNumber] & 0xff;
                int fistDisByte3 = byteData[14 + insertNumber] & 0xff;
                String fistDistance = String.valueOf((fistDisByte1 << 16) + (fistDisByte2 << 8) + fistDisByte3);
                resultMap.put("fistDistance", fistDistance);
                if (byteData.length == 22) {
                    int utc1 = byteData[15 + insertNumber] & 0xff;
                    int utc2 = byteData[16 + insertNumber] & 0xff;
                    int utc3 = byteData[17 + insertNumber] & 0xff;
                    int utc4 = byteData[18 + insertNumber] & 0xff;
                    int utc5 = byteData[19 + insertNumber] & 0xff;
                    int utc6 = byteData[20 + insertNumber] & 0xff;
                    // The device's 32-bit big-endian time value, at indexes 16 to 19, is moved by
                    // FBKDateFormat.getNowTimeZoneSeconds() before use as epoch seconds. The
                    // 16-bit millisecond count comes from indexes 20 and 21.
                    long myUtc = ((utc1 << 24) + (utc2 << 16) + (utc3 << 8) + utc4) - FBKDateFormat.getNowTimeZoneSeconds();
                    int millisecond = (utc5 << 8) + utc6;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long timeStamps = myUtc * 1000;
                    Date date = new Date(timeStamps);
                    String timeString = dateFormat.format(date);
                    // fistDate appends the millisecond count after a space. For example, 250 ms
                    // gives "2020-01-01 08:00:00 250", in the date format used here.
                    // fistTimeStamps is in milliseconds.
                    resultMap.put("fistDate", timeString + " " + millisecond);
                    // Seconds are turned into milliseconds and the millisecond count is added. For
                    // example, 1000 seconds and 250 ms give 1000250.
                    resultMap.put("fistTimeStamps", String.valueOf(timeStamps + millisecond));
                }
                m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRTFistInfo, FBKAnalytical.this);
            }
        }
    }

    /****************************************智能控制****************************************/
    private void smartControl(byte[] byteData) {
        // Control requests sent from the device. Each result is reported as a value tagged with a
        // result type, not as a map.
        if (byteData.length > 0) {
            int keyMark = byteData[0] & 0xff;
            // A key byte of 0x00 reports false. Any other value, not only 0x01, reports true.
            if (keyMark == 0x01 && byteData.length == 2) {//手环找机
                int findKey = byteData[1] & 0xff;
                if (findKey == 0x00) {
                    m_analyticalCallBack.bleAnalyticalData(false, FBKResultType.ResultFindPhone, FBKAnalytical.this);
                } else {
                    m_analyticalCallBack.bleAnalyticalData(true, FBKResultType.ResultFindPhone, FBKAnalytical.this);
                }

            } else if (keyMark == 0x02) {//手环拍照
                // A photo request is reported for any block with key 0x02, whatever its length.
                m_analyticalCallBack.bleAnalyticalData(true, FBKResultType.ResultTakePhoto, FBKAnalytical.this);
            } else if (keyMark == 0x03 && byteData.length == 2) {//音乐播放
                int musicState = byteData[1] & 0xff;
                if (musicState == 0x00) {
                    int statusKey = FBKMusicStatus.MusicStop.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                } else if (musicState == 0x01) {
                    int statusKey = FBKMusicStatus.MusicPlay.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                } else if (musicState == 0x03) {
                    int statusKey = FBKMusicStatus.MusicBefore.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                } else if (musicState == 0x05) {
                    int statusKey = FBKMusicStatus.MusicNext.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                } else if (musicState == 0x09) {
                    int statusKey = FBKMusicStatus.MusicMinVolume.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                } else if (musicState == 0x11) {
                    int statusKey = FBKMusicStatus.MusicAddVolume.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                } else if (musicState == 0x21) {
                    int statusKey = FBKMusicStatus.MusicPause.ordinal();
                    m_analyticalCallBack.bleAnalyticalData(statusKey, FBKResultType.ResultMusicStatus, FBKAnalytical.this);
                }
            }
        }
    }

    /****************************************待机功能****************************************/
    private void standByFunction(byte[] byteData) {
        // Stand-by data: feature flags, last sync time, HRV and the 0xfe sensor readings.
        if (byteData.length > 0) {
            int keyMark = byteData[0] & 0xff;
            // Each of the six bytes after the key holds feature bits, and each set bit only writes
            // a log line. Nothing is sent to the callback for this block.
            if (keyMark == 0x01 && byteData.length == 7) {//设备支持的功能
                int byRealData = byteData[1] & 0xff;
                int byNotice = byteData[2] & 0xff;
                int byBigData = byteData[3] & 0xff;
                int byBike = byteData[4] & 0xff;
                int byHeartRate = byteData[5] & 0xff;
                int byAnt = byteData[6] & 0xff;

                if (FBKSpliceBle.getIntBit(byRealData, 0, 0) == 1) {
                    Log.e(TAG, "该设备支持实时步数");
                }

                if (FBKSpliceBle.getIntBit(byNotice, 0, 0) == 1) {
                    Log.e(TAG, "该设备支持Android电话提醒");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 1, 1) == 1) {
                    Log.e(TAG, "该设备支持Android来电信息显示");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 2, 2) == 1) {
                    Log.e(TAG, "该设备支持Android消息提醒");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 3, 3) == 1) {
                    Log.e(TAG, "该设备支持Android消息显示");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 4, 4) == 1) {
                    Log.e(TAG, "该设备支持闹钟提醒");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 5, 5) == 1) {
                    Log.e(TAG, "该设备支持闹钟消息内容显示");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 6, 6) == 1) {
                    Log.e(TAG, "该设备支持久坐提醒");
                }
                if (FBKSpliceBle.getIntBit(byNotice, 7, 7) == 1) {
                    Log.e(TAG, "该设备支持喝水提醒");
                }
                if (FBKSpliceBle.getIntBit(byBigData, 0, 0) == 1) {
                    Log.e(TAG, "该设备支持运动细分数据的存储");
                }
                if (FBKSpliceBle.getIntBit(byBigData, 1, 1) == 1) {
                    Log.e(TAG, "该设备支持心率数据的存储");
                }
                if (FBKSpliceBle.getIntBit(byBigData, 2, 2) == 1) {
                    Log.e(TAG, "该设备支持速度与踏频的存储");
                }
                if (FBKSpliceBle.getIntBit(byBigData, 3, 3) == 1) {
                    Log.e(TAG, "该设备支持训练模式及训练时间的存储");
                }
                if (FBKSpliceBle.getIntBit(byBigData, 4, 4) == 1) {
                    Log.e(TAG, "该设备支持睡眠数据的存储");
                }
                if (FBKSpliceBle.getIntBit(byBigData, 5, 5) == 1) {
                    Log.e(TAG, "该设备支持每天运动总数据的存储");
                }
                if (FBKSpliceBle.getIntBit(byBike, 0, 0) == 1) {
                    Log.e(TAG, "该设备支持单车参数设置");
                }
                if (FBKSpliceBle.getIntBit(byHeartRate, 0, 0) == 1) {
                    Log.e(TAG, "该设备支持心率参数设置");
                }
                if (FBKSpliceBle.getIntBit(byAnt, 0, 0) == 1) {
                    Log.e(TAG, "该设备支持ANT参数设置");
                }
            } else if (keyMark == 0x02 && byteData.length == 5) {//最近一次同步时间
                // The four bytes form a big-endian time value. It gets the same time-zone
                // adjustment as the punch time, and only the formatted string is reported.
                int utc1 = byteData[1] & 0xff;
                int utc2 = byteData[2] & 0xff;
                int utc3 = byteData[3] & 0xff;
                int utc4 = byteData[4] & 0xff;
                long myUtc = ((utc1 << 24) + (utc2 << 16) + (utc3 << 8) + utc4) - FBKDateFormat.getNowTimeZoneSeconds();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long timeStamps = myUtc * 1000;
                Date date = new Date(timeStamps);
                String timeString = dateFormat.format(date);

                m_analyticalCallBack.bleAnalyticalData(timeString, FBKResultType.ResultLastSyncTime, FBKAnalytical.this);
            } else if (keyMark == 0x03 && byteData.length >= 3) {//HRV 数据
                int dataType = byteData[1] & 0xff;
                if (dataType == 0x02) {
                    int valueLength = byteData[2] & 0xff;
                    // The block must cover its own declared length and also the 13 bytes the
                    // fields need. A short declared length still needs the full 13 bytes.
                    if (byteData.length >= 3 + valueLength && byteData.length >= 13) {
                        int rmssdByte1 = byteData[3] & 0xff;
                        int rmssdByte2 = byteData[4] & 0xff;
                        int rmssd = (rmssdByte1 << 8) + rmssdByte2;
                        int pnn50Byte1 = byteData[5] & 0xff;
                        int pnn50Byte2 = byteData[6] & 0xff;
                        int pnn50 = (pnn50Byte1 << 8) + pnn50Byte2;
                        // pNN50 arrives in hundredths. For example, 0x04 0xD2 = 1234 is reported
                        // as "12.34". The other four values are plain 16-bit big-endian integers.
                        double pnn50Value = pnn50 / 100.0;
                        int nnByte1 = byteData[7] & 0xff;
                        int nnByte2 = byteData[8] & 0xff;
                        int nnvgr = (nnByte1 << 8) + nnByte2;
                        int sdnnByte1 = byteData[9] & 0xff;
                        int sdnnByte2 = byteData[10] & 0xff;
                        int sdnn = (sdnnByte1 << 8) + sdnnByte2;
                        int hrvByte1 = byteData[11] & 0xff;
                        int hrvByte2 = byteData[12] & 0xff;
                        int hrv = (hrvByte1 << 8) + hrvByte2;
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("rmssd", String.valueOf(rmssd));
                        resultMap.put("pnn50", String.valueOf(pnn50Value));
                        resultMap.put("nnvgr", String.valueOf(nnvgr));
                        resultMap.put("sdnn", String.valueOf(sdnn));
                        resultMap.put("hrv", String.valueOf(hrv));
                        m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultHRVData, FBKAnalytical.this);
                    }
                }
            } else if (keyMark == 0xfe && byteData.length >= 2) {
                int dataType = byteData[1] & 0xff;
                if (dataType == 0x01) {
                    // Every key is preset to "0", so a short block still yields a full map, and
                    // fields it lacks stay "0".
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("surfaceTemperature", "0");
                    resultMap.put("ambientTemperature", "0");
                    resultMap.put("armpitTemperature", "0");
                    resultMap.put("heartRate", "0");
                    resultMap.put("status", "0");

                    // offset tracks the last byte read. Fields sit at 2–3, 4–5 and 6–7, then at 8
                    // and 9. Each field is present only when the length reaches its last index +
                    // 1, giving the thresholds 4, 6, 8, 9 and 10.
                    int offset = 1;
                    if (byteData.length >= 4) {
                        int tem1 = byteData[1 + offset] & 0xff;
                        int tem2 = byteData[2 + offset] & 0xff;
                        offset += 2;
                        int myTem = tem2 + (tem1 << 8);
                        // Temperatures are 16-bit big-endian hundredths. For example, 0x0E 0x42 =
                        // 3650 becomes "36.50". String.format uses the default locale, so the
                        // decimal separator follows that locale.
                        String surfaceTemperature = String.format("%.2f", myTem / 100.0);
                        resultMap.put("surfaceTemperature", surfaceTemperature);
                    }
                    if (byteData.length >= 6) {
                        int tem1 = byteData[1 + offset] & 0xff;
                        int tem2 = byteData[2 + offset] & 0xff;
                        offset += 2;
                        int myTem = tem2 + (tem1 << 8);
                        String ambientTemperature = String.format("%.2f", myTem / 100.0);
                        resultMap.put("ambientTemperature", ambientTemperature);
                    }

                    if (byteData.length >= 8) {
                        int tem1 = byteData[1 + offset] & 0xff;
                        int tem2 = byteData[2 + offset] & 0xff;
                        offset += 2;
                        int myTem = tem2 + (tem1 << 8);
                        String armpitTemperature = String.format("%.2f", myTem / 100.0);
                        resultMap.put("armpitTemperature", armpitTemperature);
                    }

                    if (byteData.length >= 9) {
                        int heartRate = byteData[1 + offset] & 0xff;
                        offset += 1;
                        String heartString = String.valueOf(heartRate);
                        resultMap.put("heartRate", heartString);
                    }

                    if (byteData.length >= 10) {
                        int status = byteData[1 + offset] & 0xff;
                        offset += 1;
                        String statusString = String.valueOf(status);
                        resultMap.put("status", statusString);
                    }
                    m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRTTem, FBKAnalytical.this);
                } else if (dataType == 0x02 && byteData.length >= 4) {
                    int spo2 = byteData[2] & 0xff;
                    int isMoving = byteData[3] & 0xff;
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("spo2", String.valueOf(spo2));
                    resultMap.put("isMoving", String.valueOf(isMoving));
                    resultMap.put("status", "0");
                    if (byteData.length >= 5) {
                        int status = byteData[4] & 0xff;
                        String statusString = String.valueOf(status);
                        resultMap.put("status", statusString);
                    }
                    m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRTSPO2, FBKAnalytical.this);
                }
            }
        }
    }

    /****************************************协议版本****************************************/
    private void protocolVersion(byte[] byteData) {
        // The protocol version is a single byte, reported as an integer only when the block is
        // exactly 2 bytes.
        if (byteData.length > 0) {
            int keyMark = byteData[0] & 0xff;
            if (keyMark == 0x01 && byteData.length == 2) {//协议版本号
                int version = byteData[1] & 0xff;
                m_analyticalCallBack.bleAnalyticalData(version, FBKResultType.ResultDeviceVersion, FBKAnalytical.this);
            }
        }
    }

    /****************************************体重数据****************************************/
    private void weightData(byte[] byteData) {
        // Weight decoders read big-endian fields after the key byte. Timestamps come from the
        // phone clock, as in realtimeData.
        if (byteData.length > 0) {
            int keyMark = byteData[0] & 0xff;
            // Layout: weight at 1–2, units at 3, ohm at 4–5, a 24-bit encryptOhm at 6–8, and
            // device type at 9. The block must be exactly 10 bytes.
            if (keyMark == 0x01 && byteData.length == 10) {//测量结果
                Map<String, String> resultMap = new HashMap<>();
                int weightByte1 = byteData[1] & 0xff;
                int weightByte2 = byteData[2] & 0xff;
                String weight = String.valueOf((weightByte1 << 8) + weightByte2);
                resultMap.put("weight", weight);
                int units = byteData[3] & 0xff;
                resultMap.put("units", String.valueOf(units));
                int ohmByte1 = byteData[4] & 0xff;
                int ohmByte2 = byteData[5] & 0xff;
                String ohm = String.valueOf((ohmByte1 << 8) + ohmByte2);
                resultMap.put("ohm", ohm);
                int encryptOhmByte1 = byteData[6] & 0xff;
                int encryptOhmByte2 = byteData[7] & 0xff;
                int encryptOhmByte3 = byteData[8] & 0xff;
                String encryptOhm = String.valueOf((encryptOhmByte1 << 16) + (encryptOhmByte2 << 8) + encryptOhmByte3);
                resultMap.put("encryptOhm", encryptOhm);
                int deviceType = byteData[9] & 0xff;
                resultMap.put("deviceType", String.valueOf(deviceType));

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long timeStamps = System.currentTimeMillis() / 1000;
                Date date = new Date(timeStamps * 1000);
                String timeString = dateFormat.format(date);
                resultMap.put("timeStamps", String.valueOf(timeStamps));
                resultMap.put("weightTime", timeString);
                // A live measurement is tagged ResultRecordData, the same type the record parser
                // uses, not ResultRTWeight.
                m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRecordData, FBKAnalytical.this);
            } else if (keyMark == 0x02) {//历史数据
                analyticalRecord.analyticalWeightData(byteData);
            } else if (keyMark == 0x03 && byteData.length >= 3) {//实时体重
                Map<String, String> resultMap = new HashMap<>();
                int weightByte1 = byteData[1] & 0xff;
                int weightByte2 = byteData[2] & 0xff;
                String weight = String.valueOf((weightByte1 << 8) + weightByte2);
                resultMap.put("weight", weight);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long timeStamps = System.currentTimeMillis() / 1000;
                Date date = new Date(timeStamps * 1000);
                String timeString = dateFormat.format(date);
                resultMap.put("timeStamps", String.valueOf(timeStamps));
                resultMap.put("weightTime", timeString);
                m_analyticalCallBack.bleAnalyticalData(resultMap, FBKResultType.ResultRTWeight, FBKAnalytical.this);
            }
        }
    }

    /****************************************hub蓝牙****************************************/
    private void hubData(byte[] byteData) {
        if (byteData.length > 0) {
            int keyMark = byteData[0] & 0xff;
            // Each hub key maps to one FBKAnalyticalHub method and one result type, and the full
            // block, key byte included, is passed to the method. Keys outside 0x01 to 0x0c are
            // ignored.
            switch (keyMark) {
                case 0x01:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.loginStatus(byteData), FBKResultType.ResultHubLoginStatus, FBKAnalytical.this);
                    break;
                case 0x02:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.loginPassword(byteData), FBKResultType.ResultHubLoginPw, FBKAnalytical.this);
                    break;
                case 0x03:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.wifiWorkMode(byteData), FBKResultType.ResultlHubWifiWorkMode, FBKAnalytical.this);
                    break;
                case 0x04:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.wifiSTAInfo(byteData), FBKResultType.ResultHubWifiSTA, FBKAnalytical.this);
                    break;
                case 0x05:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.wifiSocketInfo(byteData), FBKResultType.ResultHubWifiSocket, FBKAnalytical.this);
                    break;
                case 0x06:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.netWorkMode(byteData), FBKResultType.ResultHubNetWorkMode, FBKAnalytical.this);
                    break;
                case 0x07:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.hubRemarkInfo(byteData), FBKResultType.ResultHubRemark, FBKAnalytical.this);
                    break;
                case 0x08:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.hubIpKey(byteData), FBKResultType.ResultHubIpKey, FBKAnalytical.this);
                    break;
                case 0x09:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.hubWifiList(byteData), FBKResultType.ResultHubWifiList, FBKAnalytical.this);
                    break;
                case 0x0a:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.hubWifiStatus(byteData), FBKResultType.ResultHubWifiStatus, FBKAnalytical.this);
                    break;
                case 0x0b:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.hub4GAPNStatus(byteData), FBKResultType.ResultHub4GAPN, FBKAnalytical.this);
                    break;
                case 0x0c:
                    m_analyticalCallBack.bleAnalyticalData(analyticalHub.hubSystemStatus(byteData), FBKResultType.ResultHubSystemStatus, FBKAnalytical.this);
                    break;
            }
        }
    }
}
