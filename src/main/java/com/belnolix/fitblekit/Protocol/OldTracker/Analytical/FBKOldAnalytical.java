/*
 * Decodes packets from an older tracker. Each packet is checked against its trailing sum byte and
 * routed by the key in the low nibble of its first byte. Most keys are acknowledged at once
 * through the callback. Daily totals are parsed straight from a single packet. Step, sleep,
 * heart-rate, RR and speed records arrive as multi-packet transfers: their payloads are queued in
 * m_receiveQueueArray, joined, and decoded by analyBigData into maps of string values. Those maps
 * pile up in six lists until key 6 or receiveBleError calls analyticalComplete, which hands them
 * to the callback as one map and then empties them. Because the queue, counter and lists are
 * instance fields, packets must reach one instance in the order the device sends them.
 */
package com.belnolix.fitblekit.Protocol.OldTracker.Analytical;

import android.util.Log;

import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Tools.FBKDateFormat;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKOldAnalytical {

    private static final String TAG = FBKOldAnalytical.class.getSimpleName();

    /**
     * Receives every acknowledgement and the final record map, always with this parser passed as
     * the last argument.
     */
    private FBKOldAnalyticalCallBack m_oldAnalyticalCallBack;
    /**
     * Payloads of the packets received so far in the current transfer, each already stripped of
     * its two header bytes and checksum, kept in arrival order so joining them rebuilds the
     * sender's buffer.
     */
    private List<byte[]> m_receiveQueueArray = new ArrayList<>();
    /**
     * Number of payloads queued for the current transfer: a start packet sets it to 1, each middle
     * packet adds one, and it must equal the count carried by the end packet or the transfer is
     * discarded.
     */
    private int m_addNumber = 0;
    /**
     * The key of the transfer in m_receiveQueueArray, so that a transfer left unfinished is parsed
     * with its own layout.
     */
    private int m_receiveKeyNumber = 0;

    /**
     * The record lists fill across transfers and are emptied only by clearAnalyticalData, which
     * analyticalComplete calls after delivering them.
     */
    private List<Map<String,Object>> stepsArray = new ArrayList<>();
    private List<Map<String,Object>> sleepArray = new ArrayList<>();
    private List<Map<String,Object>> heartRateArray = new ArrayList<>();
    private List<Map<String,Object>> RRArray = new ArrayList<>();
    private List<Map<String,Object>> speedArray = new ArrayList<>();
    private List<Map<String,Object>> everyDayArray = new ArrayList<>();

    private byte[] m_recordByte = null;


    public FBKOldAnalytical(FBKOldAnalyticalCallBack analyticalCallBack) {

        m_oldAnalyticalCallBack = analyticalCallBack;
    }

    /**
     * On a transfer error, whatever records were collected so far are still delivered, exactly as
     * on a normal finish.
     */
    public void receiveBleError() {
        analyticalComplete();
    }

    /**
     * Handles one notification packet; packets of two bytes or fewer are ignored. Byte 0 carries
     * sequence and key, byte 1 the position within a transfer, and the last byte the checksum.
     */
    public void receiveOldBleData(byte[] bleData) {
        if (bleData.length>2) {
            // last byte is the low byte of the sum of all preceding bytes
            int blecheck = bleData[bleData.length - 1] & 0xFF;
            int check = 0;
            for (int i = 0; i < bleData.length - 1; i++) {
                // Masking at each step keeps check as the low byte of the running sum, and signed
                // byte values give the same low byte as unsigned ones: bytes 0x81 and 0x02 give
                // 0x83 either way.
                check = (bleData[i] + check) & 0xFF;
            }
            // A mismatch drops the packet with only a log line; no acknowledgement is sent, so the
            // sender sees no reply.
            if (blecheck != check % 256) {
                Log.e(TAG, "数据校验失败！！！");
                return;
            }

            // high nibble: sequence number, low nibble: command key
            int byteFirst = bleData[0] & 0xFF;
            int sortNumber = FBKSpliceBle.getIntBit(byteFirst,4,7);
            int keyNumber = FBKSpliceBle.getIntBit(byteFirst,0,3);
            // Only keys 4, 5, 8, 9 and 12 treat byte 1 as a transfer position; keys 2 and 3 read
            // it as the first time byte and key 7 as a setting.
            int bagNumber = bleData[1] & 0xFF;

            if (keyNumber == 1) {
                // The acknowledgement goes out before the length check, so a short packet is still
                // acknowledged but not parsed.
                m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);
                if (bleData.length < 16) {
                    return;
                }

                int weightHigh = bleData[7] & 0xFF;
                int weightLow = bleData[8] & 0xFF;
                // Weight is a big-endian count of tenths: bytes 0x02, 0xBC give 700, so 70.0.
                double tmpWeight = ((weightHigh<<8)+weightLow)/10.0;

                int age = bleData[9] & 0xFF;
                int height = bleData[10] & 0xFF;
                int stepSize = bleData[11] & 0xFF;
                int gender = bleData[12] & 0xFF;

                int targetStep1 = bleData[13] & 0xFF;
                int targetStep2 = bleData[14] & 0xFF;
                int targetStep3 = bleData[15] & 0xFF;
                // The step goal is a 24-bit big-endian value: bytes 0x00, 0x27, 0x10 give 10000.
                int mySetStep = (targetStep1 << 16) + (targetStep2 << 8) + targetStep3;

                FBKParaUserInfo userInfo = new FBKParaUserInfo();
                userInfo.setWeight(tmpWeight);
                userInfo.setAge(age);
                userInfo.setHeight(height);
                userInfo.setStepSize(stepSize);
                userInfo.setGender(gender);
                userInfo.setStepGoal(mySetStep);


            } else if (keyNumber == 2) {
                m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);
                if (bleData.length < 5) {
                    return;
                }

                int timeOne = bleData[1] & 0xFF;
                int timeTwo = bleData[2] & 0xFF;
                int timeThree = bleData[3] & 0xFF;
                int timeFour = bleData[4] & 0xFF;

                // Four big-endian bytes give a count of seconds, and the value of
                // FBKDateFormat.getNowTimeZoneSeconds() is subtracted from it before formatting.
                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(myUtc * 1000L);
                final String record = formatter.format(date);


            } else if (keyNumber == 3) {
                m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);
                // Fourteen bytes are needed because the last field ends at index 13.
                if (bleData.length < 14) {
                    return;
                }

                int timeOne = bleData[1] & 0xFF;
                int timeTwo = bleData[2] & 0xFF;
                int timeThree = bleData[3] & 0xFF;
                int timeFour = bleData[4] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(myUtc * 1000L);
                String record = formatter.format(date);

                int stepOne = bleData[5] & 0xFF;
                int stepTwo = bleData[6] & 0xFF;
                int stepThree = bleData[7] & 0xFF;
                // Daily steps, distance and calories are each 24-bit big-endian values.
                int totalStepNumber = (stepOne << 16) + (stepTwo << 8) + stepThree;

                int distanceOne = bleData[8] & 0xFF;
                int distanceTwo = bleData[9] & 0xFF;
                int distanceThree = bleData[10] & 0xFF;
                int totalDistance = (distanceOne << 16) + (distanceTwo << 8) + distanceThree;
                // Distance is divided by 100000: bytes 0x00, 0x27, 0x10 give 10000, so 0.1.
                double finalDistance = totalDistance/100000.0;

                int kilocalOne = bleData[11] & 0xFF;
                int kilocalTwo = bleData[12] & 0xFF;
                int kilocalThree = bleData[13] & 0xFF;
                int totalKilocal = (kilocalOne << 16) + (kilocalTwo << 8) + kilocalThree;
                // Calories are in tenths: bytes 0x00, 0x01, 0xF4 give 500, so 50.0.
                double finalKilocal = totalKilocal/10.0;

                // Every value is stored as a string; the keys match the minute step records, plus
                // distance.
                Map<String,Object> tmpArray = new HashMap<>();
                tmpArray.put("timeStamps",String.valueOf(myUtc));
                tmpArray.put("createTime",record);
                tmpArray.put("steps",String.valueOf(totalStepNumber));
                tmpArray.put("calories",String.valueOf(finalKilocal));
                tmpArray.put("distance",String.valueOf(finalDistance));

                // Daily totals wait here with the transfer records until analyticalComplete
                // delivers them.
                everyDayArray.add(tmpArray);


            } else if (keyNumber == 4 || keyNumber ==5 || keyNumber ==9) {
                // The payload is everything between the two header bytes and the trailing
                // checksum, so a 20-byte packet yields 17 bytes.
                byte[] dataByte = new byte[bleData.length-3];

                for (int i = 2;i<bleData.length-1;i++) {

                    dataByte[i-2] = bleData[i];
                }

                // Position 1 starts a new transfer. Anything still queued from an unfinished
                // transfer is parsed first, under that transfer's key, so it is not lost.
                if (bagNumber == 1) {

                    if (m_receiveQueueArray.size()>0) {

                        int dataCount = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            dataCount = dataCount+c.length;
                        }
                        // Queued payloads are concatenated in arrival order, so payloads of 17 and
                        // 9 bytes give a 26-byte buffer.
                        byte[] newByte = new byte[dataCount];
                        int count = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            for (int j = 0; j<c.length;j++) {

                                newByte[count] = c[j];
                                count++;
                            }
                        }

                        analyBigData(newByte,m_receiveKeyNumber);
                    }

                    // Clearing before adding leaves only this first packet in the queue, and the
                    // count starts again from it.
                    m_receiveQueueArray.clear();
                    m_receiveQueueArray.add(dataByte);
                    m_addNumber = 1;
                    // Remembered so that a later start packet can still parse this transfer under
                    // its own key if the end packet never arrives.
                    m_receiveKeyNumber = keyNumber;

                } else if (bagNumber == 2) {

                    // A middle packet is queued without any check of its order, even when no start
                    // packet came first.
                    m_receiveQueueArray.add(dataByte);
                    m_addNumber = m_addNumber +1;

                } else if (bagNumber == 3) {

                    // Within a transfer, only the end packet is acknowledged, and its own payload
                    // is never queued.
                    m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);

                    // Byte 2, the first payload byte, holds the sender's packet count. After a
                    // start and two middle packets, m_addNumber is 3 and the count must also be 3.
                    int packetCount = bleData[2] & 0xFF;
                    if (m_addNumber == packetCount) {

                        int dataCount = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            dataCount = dataCount+c.length;
                        }
                        byte[] newByte = new byte[dataCount];
                        int count = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            for (int j = 0; j<c.length;j++) {

                                newByte[count] = c[j];
                                count++;
                            }
                        }

                        // Parsed under the end packet's own key, not under m_receiveKeyNumber.
                        analyBigData(newByte,keyNumber);

                        m_addNumber = 0;
                        m_receiveQueueArray.clear();

                    } else {

                        // A count mismatch throws the whole transfer away unparsed, so one lost
                        // middle packet loses every record it held.
                        m_addNumber = 0;
                        m_receiveQueueArray.clear();
                    }
                }

            } else if (keyNumber == 6) {
                // Key 6 closes the session: after the acknowledgement, all collected records are
                // delivered and the lists are emptied.
                m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);

                analyticalComplete();

            } else if (keyNumber == 7) {

                // Acknowledged even when fewer than 15 bytes arrive.
                m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);
                if (bleData.length < 15) {
                    return;
                }

                int distancePowser = bleData[1] & 0xFF;
                int sleepStartHours = bleData[2] & 0xFF;
                int sleepStartMinus = bleData[3] & 0xFF;
                int sleepEndHours = bleData[4] & 0xFF;
                int sleepEndMinus = bleData[5] & 0xFF;
                int standStartHours = bleData[6] & 0xFF;
                int standStartMinus = bleData[7] & 0xFF;
                int enterSleepTime = bleData[8] & 0xFF;
                int weekCount = bleData[9] & 0xFF;

                int perimeterHi = bleData[10] & 0xFF;
                int perimeterLow = bleData[11] & 0xFF;
                double perimeterNumber = ((perimeterHi<<8) + perimeterLow)/1000.0;

                int antLevel = bleData[12] & 0xFF;
                int alarmHeartRate = bleData[13] & 0xFF;
                int affterTrain = bleData[14] & 0xFF;

            }  else if (keyNumber == 8 || keyNumber ==12) {

                byte[] dataByte = new byte[bleData.length-3];

                for (int i = 2;i<bleData.length-1;i++) {

                    dataByte[i-2] = bleData[i];
                }

                // A start packet is handled as on the keys 4, 5 and 9 path, including parsing any
                // leftover queue under m_receiveKeyNumber.
                if (bagNumber == 1) {

                    if (m_receiveQueueArray.size()>0) {

                        int dataCount = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            dataCount = dataCount+c.length;
                        }
                        byte[] newByte = new byte[dataCount];
                        int count = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            for (int j = 0; j<c.length;j++) {

                                newByte[count] = c[j];
                                count++;
                            }
                        }

                        analyBigData(newByte,m_receiveKeyNumber);
                    }

                    m_receiveQueueArray.clear();
                    m_receiveQueueArray.add(dataByte);
                    m_addNumber = 1;
                    m_receiveKeyNumber = keyNumber;

                } else if (bagNumber == 5) {

                    // As at position 3 above, only the end packet is acknowledged, and its payload
                    // is not queued.
                    m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);

                    int packetCount = bleData[2] & 0xFF;
                    if (m_addNumber == packetCount) {

                        int dataCount = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            dataCount = dataCount+c.length;
                        }
                        byte[] newByte = new byte[dataCount];
                        int count = 0;
                        for (int i = 0; i<m_receiveQueueArray.size();i++) {

                            byte[] c  = m_receiveQueueArray.get(i);
                            for (int j = 0; j<c.length;j++) {

                                newByte[count] = c[j];
                                count++;
                            }
                        }

                        analyBigData(newByte,keyNumber);

                        m_addNumber = 0;
                        m_receiveQueueArray.clear();

                    } else {

                        m_addNumber = 0;
                        m_receiveQueueArray.clear();
                    }

                } else if (bagNumber == 2 || bagNumber == 3 || bagNumber == 4) {

                    // Packets at positions outside 1 to 5 are dropped without an acknowledgement.
                    m_receiveQueueArray.add(dataByte);
                    m_addNumber = m_addNumber +1;
                }



            } else if (keyNumber == 10) {
                m_oldAnalyticalCallBack.bleAnalyticalResult(sortNumber,keyNumber,FBKResultType.ResultAck,this);
                if (bleData.length < 10) {
                    return;
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                // Unlike keys 2 and 3, both timestamps here start at byte 2, after the position
                // byte.
                int timeOne = bleData[2] & 0xFF;
                int timeTwo = bleData[3] & 0xFF;
                int timeThree = bleData[4] & 0xFF;
                int timeFour = bleData[5] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();

                Date date2 = new Date(myUtc * 1000L);

                final String record2 = formatter.format(date2);

                int timeOne1 = bleData[6] & 0xFF;
                int timeTwo1 = bleData[7] & 0xFF;
                int timeThree1 = bleData[8] & 0xFF;
                int timeFour1 = bleData[9] & 0xFF;

                long fetchUtc1 = (timeOne1 << 24) + (timeTwo1 << 16) + (timeThree1 << 8) + timeFour1;
                long myUtc1 = fetchUtc1 - FBKDateFormat.getNowTimeZoneSeconds();

                Date date3 = new Date(myUtc1 * 1000L);

                String record3 = formatter.format(date3);

            }
        }
    }

    /**
     * Decodes one joined transfer buffer according to its key and appends the resulting maps to
     * the matching list; any other key adds nothing. The time-series keys start with a 4-byte
     * big-endian timestamp followed by fixed-interval samples, and each sample gets its own
     * computed time.
     */
    public void analyBigData(byte[] data,int keyNum) {

        if (data == m_recordByte) {

            return ;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (keyNum == 4) {

            int k = 0;
            // The inner loop consumes up to (length-4)/2 pairs, which brings k within one byte of
            // the end. The while loop therefore runs once, and only the first four bytes are read
            // as a timestamp.
            while (k+4<=data.length) {

                int timeOne = data[k+0] & 0xFF;
                int timeTwo = data[k+1] & 0xFF;
                int timeThree = data[k+2] & 0xFF;
                int timeFour = data[k+3] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();
                k = k+4;

                int order1 = data.length-4;
                // A 10-byte buffer gives three step/calorie pairs, recorded at t, t+60 and t+120.
                for (int i = 0;i < order1/2 && k+2<=data.length;i++) {

                    int stepCount = data[k+0] & 0xFF;
                    int calCount = data[k+1] & 0xFF;
                    k = k+2;

                    Date date = new Date(myUtc * 1000L);
                    String record = formatter.format(date);

                    Map<String,Object> tmpArray = new HashMap<>();
                    tmpArray.put("timeStamps",String.valueOf(myUtc));
                    tmpArray.put("createTime",record);
                    tmpArray.put("steps",String.valueOf(stepCount));
                    tmpArray.put("calories",String.valueOf(calCount));
                    stepsArray.add(tmpArray);

                    myUtc = myUtc + 60;
                }
            }

        } else if (keyNum ==5) {

            int k = 0;
            while (k+4<=data.length) {

                int timeOne = data[k+0] & 0xFF;
                int timeTwo = data[k+1] & 0xFF;
                int timeThree = data[k+2] & 0xFF;
                int timeFour = data[k+3] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();
                k = k+4;

                int order1 = data.length-4;
                // One move count per byte, spaced 300 seconds apart: a 9-byte buffer gives five
                // records, from t to t+1200. The inner loop uses every remaining byte, so this
                // path also reads a single timestamp.
                for (int i = 0;i < order1 && k<data.length;i++) {

                    int moveCount = data[k] & 0xFF;
                    k = k+1;

                    Date date = new Date(myUtc * 1000L);
                    String record = formatter.format(date);

                    Map<String,Object> tmpArray = new HashMap<>();
                    tmpArray.put("timeStamps",String.valueOf(myUtc));
                    tmpArray.put("createTime",record);
                    tmpArray.put("moveCounts",String.valueOf(moveCount));
                    sleepArray.add(tmpArray);

                    myUtc = myUtc + 300;
                }
            }

        } else if (keyNum == 8) {

            int k = 0;
            while (k+4<=data.length) {

                int timeOne = data[k+0] & 0xFF;
                int timeTwo = data[k+1] & 0xFF;
                int timeThree = data[k+2] & 0xFF;
                int timeFour = data[k+3] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();
                k = k+4;

                int order1 = data.length-4;
                // One heart-rate byte per reading, spaced 2 seconds apart: a 7-byte buffer gives
                // readings at t, t+2 and t+4.
                for (int i = 0;i<order1 && k<data.length;i++) {

                    int heartRate = data[k] & 0xFF;
                    k = k+1;

                    Date date = new Date(myUtc * 1000L);
                    String record = formatter.format(date);

                    Map<String,Object> tmpArray = new HashMap<>();
                    tmpArray.put("timeStamps",String.valueOf(myUtc));
                    tmpArray.put("createTime",record);
                    tmpArray.put("heartRateNum",String.valueOf(heartRate));
                    heartRateArray.add(tmpArray);
                    myUtc = myUtc + 2;
                }
            }

        } else if (keyNum ==9) {

            int k = 0;
            // A speed session needs 22 bytes: start 4, end 4, cadences 1+1, speeds 2+2, wheel and
            // pedal counts 4+4. A shorter buffer adds nothing, and extra bytes are ignored.
            if (data.length>=22) {

                int timeOne = data[k+0] & 0xFF;
                int timeTwo = data[k+1] & 0xFF;
                int timeThree = data[k+2] & 0xFF;
                int timeFour = data[k+3] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();

                Date date = new Date(myUtc * 1000L);
                String record = formatter.format(date);
                k = k+4;

                int timeOne1 = data[k+0] & 0xFF;
                int timeTwo1 = data[k+1] & 0xFF;
                int timeThree1 = data[k+2] & 0xFF;
                int timeFour1 = data[k+3] & 0xFF;

                long fetchUtc1 = (timeOne1 << 24) + (timeTwo1 << 16) + (timeThree1 << 8) + timeFour1;
                long myUtc1 = fetchUtc1 - FBKDateFormat.getNowTimeZoneSeconds();

                Date date1 = new Date(myUtc1 * 1000L);
                String record1 = formatter.format(date1);
                k = k+4;

                int maxCadence = data[k+0] & 0xFF;
                int avgCadence = data[k+1] & 0xFF;
                k = k+2;

                int maxSpeedOne = data[k+0] & 0xFF;
                int maxSpeedtwo = data[k+1] & 0xFF;
                // Speeds are in tenths: bytes 0x01, 0x2C give 300, so 30.0.
                double maxSpeed = ((maxSpeedOne<<8)+maxSpeedtwo)/10.0;
                k = k+2;

                int averageOne = data[k+0] & 0xFF;
                int averageTwo = data[k+1] & 0xFF;
                double averageSpeed = ((averageOne<<8)+averageTwo)/10.0;
                k = k+2;

                int wheelOne = data[k+0] & 0xFF;
                int wheelTwo = data[k+1] & 0xFF;
                int wheelThree = data[k+2] & 0xFF;
                int wheelFour = data[k+3] & 0xFF;
                long wheelCount = (wheelOne<<24) + (wheelTwo<<16) + (wheelThree<<8) + wheelFour;
                k = k+4;

                int pedalOne = data[k+0] & 0xFF;
                int pedalTwo = data[k+1] & 0xFF;
                int pedalThree = data[k+2] & 0xFF;
                int pedalFour = data[k+3] & 0xFF;
                long pedalCount = (pedalOne<<24) + (pedalTwo<<16) + (pedalThree<<8) + pedalFour;
                k = k+4;

                Map<String,Object> tmpArray = new HashMap<>();
                // Each buffer yields at most one session record, keeping only formatted start and
                // end times with no raw timestamps.
                tmpArray.put("startTime",record);
                tmpArray.put("endTime",record1);
                tmpArray.put("maxCadence",String.valueOf(maxCadence));
                tmpArray.put("avgCadence",String.valueOf(avgCadence));
                tmpArray.put("maxSpeed",String.valueOf(maxSpeed));
                tmpArray.put("avgSpeed",String.valueOf(averageSpeed));
                tmpArray.put("wheelsNumber",String.valueOf(wheelCount));
                tmpArray.put("pedalsNumber",String.valueOf(pedalCount));
                speedArray.add(tmpArray);

            }

        } else if (keyNum == 12) {

            int k = 0;
            // Only even values of i read a value, giving 16-bit RR values up to the buffer's end:
            // a 10-byte buffer gives three. As with the other series, the loop runs once.
            while (k+4<=data.length) {

                int timeOne = data[k+0] & 0xFF;
                int timeTwo = data[k+1] & 0xFF;
                int timeThree = data[k+2] & 0xFF;
                int timeFour = data[k+3] & 0xFF;

                long fetchUtc = (timeOne << 24) + (timeTwo << 16) + (timeThree << 8) + timeFour;
                long myUtc = fetchUtc - FBKDateFormat.getNowTimeZoneSeconds();
                k = k+4;

                Date date = new Date(myUtc * 1000L);
                final String record = formatter.format(date);

                Map<String,Object> tmpArray = new HashMap<>();
                tmpArray.put("timeStamps",String.valueOf(myUtc));
                // intervalTime holds the formatted batch start time.
                tmpArray.put("intervalTime",record);

                List<String> rrIntervals = new ArrayList<>();
                int order1 = data.length-4;

                for (int i = 0;i<order1;i++) {
                    if (i %2 == 0 && k+2<=data.length) {

                        int rrOne = data[k+0] & 0xFF;
                        int rrTwo = data[k+1] & 0xFF;
                        k = k+2;
                        int rrCount = (rrOne << 8) +rrTwo;


                        rrIntervals.add(String.valueOf(rrCount));
                    }
                }
                // Unlike every other field, RRInterval holds a list of strings rather than a
                // single string.
                tmpArray.put("RRInterval",rrIntervals);
                RRArray.add(tmpArray);

            }

        }
    }


    /**
     * Delivers everything collected as one map with key 0 and ResultRecordData. Only non-empty
     * lists get an entry, so a session with no records delivers an empty map. It resets
     * m_addNumber but leaves m_receiveQueueArray as it is.
     */
    public void analyticalComplete() {
        m_addNumber = 0;

        Map<String,Object> tmpAry = new HashMap<>();
        if (stepsArray.size()>0) {

            tmpAry.put("stepsRecord",deepCopy(stepsArray));
        }

        if (sleepArray.size()>0) {

            tmpAry.put("sleepRecord",deepCopy(sleepArray));
        }

        if (heartRateArray.size()>0) {

            tmpAry.put("heartRateRecord",deepCopy(heartRateArray));
        }

        if (RRArray.size()>0) {

            tmpAry.put("RRIntervalData",deepCopy(RRArray));
        }

        if (speedArray.size()>0) {

            tmpAry.put("speedRecord",deepCopy(speedArray));
        }

        if (everyDayArray.size()>0) {

            tmpAry.put("everyDayRecord",deepCopy(everyDayArray));
        }

        // The copies are taken before clearAnalyticalData empties the lists, so the delivered
        // lists keep their entries.
        m_oldAnalyticalCallBack.bleAnalyticalResult(tmpAry,0,FBKResultType.ResultRecordData,this);

        clearAnalyticalData();
    }

    /**
     * Leaves the packet queue, m_addNumber and m_receiveKeyNumber unchanged.
     */
    public void clearAnalyticalData() {

        stepsArray.clear();
        sleepArray.clear();
        heartRateArray.clear();
        speedArray.clear();
        everyDayArray.clear();
        RRArray.clear();

    }

    /**
     * Builds a new list holding the same map objects. The result survives clearing of the source
     * list, but a change made to one of its maps is seen through both lists.
     */
    public List<Map<String,Object>> deepCopy(List<Map<String,Object>> src) {

        List<Map<String,Object>> dest = new ArrayList<>();
        for (int i = 0; i<src.size(); i++) {

            dest.add(src.get(i));
        }

        return dest;
    }
}
