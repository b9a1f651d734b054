/*
 * Turns device requests and settings objects into byte payloads. Each public builder packs its
 * value with numberBytes (big-endian), switchBytes or textBytes (UTF-8) and wraps it with
 * commandData. commandData puts a five-byte header in front: the command id, protocolVersion, the
 * keyMark, the ACK request and the value length. getAckCmd is the exception: it returns a complete
 * raw frame acknowledging a device frame rather than a keyed block. The only shared state is
 * protocolVersion, which every commandData call reads, so changing it affects every payload built
 * afterwards. FBKProtocolHubConfig, for one, passes commandData's result straight to
 * FBKSendCommand.insertQueueData.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaAlarm;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaNotice;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSitWater;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Tools.FBKDateFormat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the payloads that FBKSendCommand numbers, frames and queues. Each is one keyed block:
 * [cmdId, protocolVersion, keyMark, ackType, length, value...], which FBKSendCommand may merge with
 * a queued payload of the same cmdId. Every request asks the device for an ACK (ackType 1).
 * Multi-byte values are big-endian, and times are the device's local seconds (UTC seconds plus
 * FBKDateFormat's zone offset, which the parsers take off again).
 *
 * A request that the device answers under a command id and keyMark uses that same pair:
 * <pre>
 * 0x01 real time  0x01 real-time steps switch, 0x04 heart-rate mode switch
 * 0x02 control    0x02 take-photo switch, 0x04 ANCS switch
 * 0x03 standby    0x01 device support, 0x02 last sync time,
 *                 0x03 HRV (value type 0x01 switch, 0x03 test time in seconds),
 *                 0xfe (value type 0x01 temperature switch, 0x02 SPO2 switch)
 * 0x04 records    0x00 all, 0x01 steps, 0x02 sleep, 0x03 heart rate, 0x04 bike, 0x05 train, 0x06 every day
 * 0x07 FIT files  0x01 name list, 0x02 get a file, 0x04 delete, 0x05 time zone
 * 0x09 settings   0x01 time, 0x02 user info, 0x03 sleep, 0x04 water, 0x05 sit, 0x06 sit and water switches,
 *                 0x07 notices, 0x08 alarm, 0x09 wheel diameter, 0x0a maximum heart rate, 0x0b ANT level
 * </pre>
 * A switch is one byte, 1 for on.
 */
public class FBKCommandList {

    /**
     * These command ids go into byte 0 of each payload and pick the group a keyMark belongs to.
     * The same keyMark means different things under different ids.
     */
    private static final int CMD_REALTIME = 0x01;
    private static final int CMD_CONTROL = 0x02;
    private static final int CMD_STANDBY = 0x03;
    private static final int CMD_RECORD = 0x04;
    private static final int CMD_FILE = 0x07;
    private static final int CMD_SETTING = 0x09;

    /**
     * Only the low 8 bits are kept when commandData writes this into byte 1. Because it is public
     * and mutable, changing it alters every payload built afterwards, including those of every
     * request already coded here.
     */
    public int protocolVersion = 1;

    /**
     * The raw ACK for the device's frame number sortNumber: FF 20 06, the number, a checksum.
     */
    public byte[] getAckCmd(int sortNumber) {
        // Byte 2 holds the frame's own length, 6. It is filled from the array length so the two
        // cannot disagree.
        byte[] ackByte = new byte[6];
        ackByte[0] = (byte) 0xff;
        ackByte[1] = 0x20;
        ackByte[2] = (byte) ackByte.length;
        // The frame number is split into a high and a low byte, so 300 gives 0x01 and 0x2c.
        // Numbers above 65535 keep only the low bits of the quotient, so they do not survive the
        // round trip.
        ackByte[3] = (byte) (sortNumber / 256);
        ackByte[4] = (byte) (sortNumber % 256);
        // The checksum is the sum of the first five bytes modulo 256. For frame 300 that is 255 +
        // 32 + 6 + 1 + 44 = 338, which makes 82 (0x52).
        int checkNum = 0;
        for (int i = 0; i < ackByte.length - 1; i++) {
            // The mask makes 0xff count as 255 rather than -1 when summed, so the checksum matches
            // the unsigned bytes on the wire.
            checkNum += ackByte[i] & 0xff;
        }
        ackByte[5] = (byte) (checkNum % 256);
        return ackByte;
    }

    /**
     * One keyed block under cmdId.
     */
    public byte[] commandData(int cmdId, int keyMark, byte[] value) {
        // The payload is the value plus five header bytes. A null value throws; requests with no
        // data pass new byte[0], which yields just the header.
        byte[] cmdByte = new byte[value.length + 5];
        cmdByte[0] = (byte) cmdId;
        cmdByte[1] = (byte) protocolVersion;
        cmdByte[2] = (byte) keyMark;
        // The ackType is fixed at 1, so every payload built here asks the device to acknowledge
        // it.
        cmdByte[3] = 0x01;
        // The length field is a single byte, so it matches value.length only for values up to 255
        // bytes.
        cmdByte[4] = (byte) value.length;
        System.arraycopy(value, 0, cmdByte, 5, value.length);
        return cmdByte;
    }

    /**
     * The low length bytes of number, high byte first.
     */
    private byte[] numberBytes(long number, int length) {
        // Byte i takes bits 8*(length-1-i) upward, so the most significant kept byte comes first:
        // numberBytes(10000, 3) gives 00 27 10. Bits above length bytes are dropped. Negative
        // numbers come out as two's complement, for example -1 in 4 bytes is FF FF FF FF.
        byte[] numberByte = new byte[length];
        for (int i = 0; i < length; i++) {
            numberByte[i] = (byte) (number >> (8 * (length - 1 - i)));
        }
        return numberByte;
    }

    private byte[] switchBytes(boolean isOpen) {
        return new byte[]{(byte) (isOpen ? 1 : 0)};
    }

    /**
     * The text as UTF-8; no text gives no bytes.
     */
    public byte[] textBytes(String text) {
        // A null text yields an empty array, so builders that embed names send zero text bytes
        // instead of throwing.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /****************************************设置****************************************/
    public byte[] setUtc(Date date) {
        // getTime()/1000 gives whole UTC seconds, and the zone offset is added to make the
        // device's local seconds. With an offset of 3600, the device receives the UTC seconds plus
        // 3600. Only the low 32 bits are sent.
        long deviceSeconds = date.getTime() / 1000 + FBKDateFormat.getNowTimeZoneSeconds();
        return commandData(CMD_SETTING, 0x01, numberBytes(deviceSeconds, 4));
    }

    /**
     * Weight in tenths of a kilogram (2 bytes), age, height, step size, gender, step goal (3 bytes).
     */
    public byte[] setUserInfo(FBKParaUserInfo userInfo) {
        byte[] value = new byte[9];
        // The weight is scaled to tenths and rounded, so 72.5 kg becomes 725 and is sent as 02 d5.
        // A weight above 6553.5 kg would overflow the two bytes.
        System.arraycopy(numberBytes(Math.round(userInfo.getWeight() * 10), 2), 0, value, 0, 2);
        // Age, height, step size and gender are each cut to their low 8 bits, so values above 255
        // wrap.
        value[2] = (byte) userInfo.getAge();
        value[3] = (byte) userInfo.getHeight();
        value[4] = (byte) userInfo.getStepSize();
        value[5] = (byte) userInfo.getGender();
        // The step goal takes three bytes, which allows up to 16777215. For example, 10000 is sent
        // as 00 27 10.
        System.arraycopy(numberBytes(userInfo.getStepGoal(), 3), 0, value, 6, 3);
        return commandData(CMD_SETTING, 0x02, value);
    }

    /**
     * Weekday start and end (hour, minute), then weekend start and end.
     */
    public byte[] setSleepInfo(FBKParaSleep sleepInfo) {
        // Each hour and minute takes one byte, in the order weekday start, weekday end, weekend
        // start, weekend end. The device reads them by position, so this order must not change.
        byte[] value = {
                (byte) sleepInfo.getNormalStartHour(), (byte) sleepInfo.getNormalStartMinute(),
                (byte) sleepInfo.getNormalEndHour(), (byte) sleepInfo.getNormalEndMinute(),
                (byte) sleepInfo.getWeekendStartHour(), (byte) sleepInfo.getWeekendStartMinute(),
                (byte) sleepInfo.getWeekendEndHour(), (byte) sleepInfo.getWeekendEndMinute()};
        return commandData(CMD_SETTING, 0x03, value);
    }

    /**
     * Water and sit reminders share the sitWaterBytes layout; only the keyMark tells them apart
     * (0x04 here, 0x05 for sit).
     */
    public byte[] setWaterInfo(FBKParaSitWater waterInfo) {
        return commandData(CMD_SETTING, 0x04, sitWaterBytes(waterInfo));
    }

    public byte[] setSitInfo(FBKParaSitWater sitInfo) {
        return commandData(CMD_SETTING, 0x05, sitWaterBytes(sitInfo));
    }

    /**
     * Morning start and end, afternoon start and end (hour, minute each), interval in minutes.
     */
    private byte[] sitWaterBytes(FBKParaSitWater sitWater) {
        return new byte[]{
                (byte) sitWater.getAmStartHour(), (byte) sitWater.getAmStartMinute(),
                (byte) sitWater.getAmEndHour(), (byte) sitWater.getAmEndMinute(),
                (byte) sitWater.getPmStartHour(), (byte) sitWater.getPmStartMinute(),
                (byte) sitWater.getPmEndHour(), (byte) sitWater.getPmEndMinute(),
                (byte) sitWater.getIntervalMinute()};
    }

    public byte[] setWaterAndSitSwitch(boolean sitSwitch, boolean waterSwitch) {
        // The sit flag goes first and the water flag second, the reverse of the method name, so
        // keep the argument order as written.
        byte[] value = {(byte) (sitSwitch ? 1 : 0), (byte) (waterSwitch ? 1 : 0)};
        return commandData(CMD_SETTING, 0x06, value);
    }

    /**
     * Two bytes of flags, bit 0 upward: missed call, mail, message, WeChat, QQ, Skype, WhatsApp,
     * Facebook, others.
     */
    public byte[] setNoticeInfo(FBKParaNotice noticeInfo) {
        // Each flag's position in this array is its bit number, so reordering it changes what the
        // device turns on.
        boolean[] noticeArray = {noticeInfo.isMissedCall(), noticeInfo.isMail(), noticeInfo.isMessage(),
                noticeInfo.isWeChat(), noticeInfo.isQQ(), noticeInfo.isSkype(), noticeInfo.isWhatsAPP(),
                noticeInfo.isFaceBook(), noticeInfo.isOthers()};
        int noticeBits = 0;
        for (int i = 0; i < noticeArray.length; i++) {
            if (noticeArray[i]) {
                // Nine flags fill bits 0 to 8, so others lands in the high byte. With only missed
                // call and others on, noticeBits is 0x0101 and is sent as 01 01.
                noticeBits |= 1 << i;
            }
        }
        return commandData(CMD_SETTING, 0x07, numberBytes(noticeBits, 2));
    }

    /**
     * One payload per alarm: id, hour, minute, repeat days, switch, then the text as UTF-8.
     */
    public List<byte[]> setAlarmInfo(List<FBKParaAlarm> alarmList) {
        // An empty list yields an empty list and a null list throws. Each alarm becomes its own
        // keyed block under 0x08, with its own length byte.
        List<byte[]> alarmByteList = new ArrayList<>();
        for (FBKParaAlarm alarm : alarmList) {
            // Because textBytes maps null to empty, an alarm with no name still builds a five-byte
            // value.
            byte[] nameByte = textBytes(alarm.getAlarmName());
            byte[] value = new byte[5 + nameByte.length];
            value[0] = (byte) alarm.getAlarmId();
            value[1] = (byte) alarm.getAlarmHour();
            value[2] = (byte) alarm.getAlarmMinute();
            // The repeat days go in one byte of weekday bits. Monday to Friday is 0x1f, and 0
            // means the alarm rings once.
            value[3] = (byte) alarm.getRepeatDays();
            value[4] = (byte) (alarm.isSwitchStatus() ? 1 : 0);
            System.arraycopy(nameByte, 0, value, 5, nameByte.length);
            alarmByteList.add(commandData(CMD_SETTING, 0x08, value));
        }
        return alarmByteList;
    }

    /**
     * Wheel diameter in millimetres (2 bytes), given in metres.
     */
    public byte[] setBikeWhellDiameter(double wheelDiameter) {
        // The diameter is converted from metres to rounded millimetres, so 0.7 becomes 700 and is
        // sent as 02 bc.
        return commandData(CMD_SETTING, 0x09, numberBytes(Math.round(wheelDiameter * 1000), 2));
    }

    public byte[] setHeartRateMax(int heartRateMax) {
        // Only one byte is sent, so a maximum above 255 wraps. For example, 190 is sent as be.
        return commandData(CMD_SETTING, 0x0a, numberBytes(heartRateMax, 1));
    }

    public byte[] setANTLevel(int ANTLevel) {
        // The level is cut to a single byte in the same way as the maximum heart rate.
        return commandData(CMD_SETTING, 0x0b, numberBytes(ANTLevel, 1));
    }

    /****************************************开关****************************************/
    public byte[] openRealTimeSteps(boolean isOpen) {
        // Every switch in this section is a one-byte value, 1 for on and 0 for off.
        return commandData(CMD_REALTIME, 0x01, switchBytes(isOpen));
    }

    public byte[] openHeartRateMode(boolean isOpen) {
        return commandData(CMD_REALTIME, 0x04, switchBytes(isOpen));
    }

    public byte[] openTakePhoto(boolean isOpen) {
        return commandData(CMD_CONTROL, 0x02, switchBytes(isOpen));
    }

    public byte[] openANCSMode(boolean isOpen) {
        return commandData(CMD_CONTROL, 0x04, switchBytes(isOpen));
    }

    public byte[] enterHRVMode(boolean isOpen) {
        // This shares keyMark 0x03 with setHrvTimeCmd. The leading value type byte (0x01 for the
        // switch) is what tells the device which one it is.
        return commandData(CMD_STANDBY, 0x03, new byte[]{0x01, (byte) (isOpen ? 1 : 0)});
    }

    public byte[] setHrvTimeCmd(int seconds) {
        // The test time goes after value type 0x03 as high and low bytes, so 300 seconds gives 03
        // 01 2c. Values of 65536 or more wrap.
        return commandData(CMD_STANDBY, 0x03, new byte[]{0x03, (byte) (seconds / 256), (byte) (seconds % 256)});
    }

    public byte[] enterTemperatureModeCmd(boolean isOpen) {
        // Temperature and SPO2 both use keyMark 0xfe. Only the first value byte, 0x01 or 0x02,
        // separates them.
        return commandData(CMD_STANDBY, 0xfe, new byte[]{0x01, (byte) (isOpen ? 1 : 0)});
    }

    public byte[] enterSPO2ModeCmd(boolean isOpen) {
        return commandData(CMD_STANDBY, 0xfe, new byte[]{0x02, (byte) (isOpen ? 1 : 0)});
    }

    /****************************************查询****************************************/
    public byte[] getDeviceSupport() {
        // Queries send an empty value, so each payload here is just the five header bytes.
        return commandData(CMD_STANDBY, 0x01, new byte[0]);
    }

    public byte[] getBeforeUtc() {
        return commandData(CMD_STANDBY, 0x02, new byte[0]);
    }

    public byte[] getTotalRecord() {
        // keyMark 0x00 asks for all record types at once, instead of one type from 0x01 to 0x06.
        return commandData(CMD_RECORD, 0x00, new byte[0]);
    }

    public byte[] getStepRecord() {
        return commandData(CMD_RECORD, 0x01, new byte[0]);
    }

    public byte[] getSleepRecord() {
        return commandData(CMD_RECORD, 0x02, new byte[0]);
    }

    public byte[] getHeartRateRecord() {
        return commandData(CMD_RECORD, 0x03, new byte[0]);
    }

    public byte[] getBikeRecord() {
        return commandData(CMD_RECORD, 0x04, new byte[0]);
    }

    public byte[] getTrainRecord() {
        return commandData(CMD_RECORD, 0x05, new byte[0]);
    }

    public byte[] getEverydayRecord() {
        return commandData(CMD_RECORD, 0x06, new byte[0]);
    }

    /****************************************FIT 文件****************************************/
    public byte[] getFitNameList() {
        return commandData(CMD_FILE, 0x01, new byte[0]);
    }

    public byte[] getFitFile(String fileName) {
        // The name is sent as raw UTF-8 with no length prefix of its own; the block's length byte
        // bounds it. A null name sends an empty value.
        return commandData(CMD_FILE, 0x02, textBytes(fileName));
    }

    /**
     * The deletion type (1 one file, 2 transferred files, 3 all files), then the file name.
     */
    public byte[] deleteFitFile(String fileName, int deleteType) {
        // A null name leaves just the deletion type byte, which gives a one-byte value.
        byte[] nameByte = textBytes(fileName);
        byte[] value = new byte[nameByte.length + 1];
        value[0] = (byte) deleteType;
        System.arraycopy(nameByte, 0, value, 1, nameByte.length);
        return commandData(CMD_FILE, 0x04, value);
    }

    /**
     * The zone offset as given (4 bytes, two's complement).
     */
    public byte[] setFitTimeZone(Integer timeZone) {
        // Unboxing a null timeZone throws. A negative offset goes out as two's complement, so
        // -3600 becomes FF FF F1 F0.
        return commandData(CMD_FILE, 0x05, numberBytes(timeZone, 4));
    }
}
