package com.belnolix.fitblekit.Protocol.OldTracker.Command;

import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaSleep;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaUserInfo;
import com.belnolix.fitblekit.Tools.FBKDateFormat;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.Date;

/**
 * 老手环命令. Each frame answers the device's frame numbered sort, in the layout FBKOldAnalytical
 * reads the device's frame of the same key: byte 0 holds sort in the high nibble and the key in
 * the low one, the last byte is the low 8 bits of the sum of the others, and values are
 * big-endian. The plain ACK has key 0 and no fields. Fields this library has no value for are 0.
 */
public class FBKOldCommand {

    private byte[] oldFrame(int sort, int key, int length) {
        byte[] cmdByte = new byte[length];
        cmdByte[0] = (byte) (((sort & 0x0f) << 4) + key);
        return cmdByte;
    }

    private byte[] checkFrame(byte[] cmdByte) {
        int checkNum = 0;
        for (int i = 0; i < cmdByte.length - 1; i++) {
            checkNum += cmdByte[i] & 0xff;
        }
        cmdByte[cmdByte.length - 1] = (byte) (checkNum % 256);
        return cmdByte;
    }

    public byte[] ackCmd(int sort) {
        return checkFrame(oldFrame(sort, 0, 2));
    }

    /**
     * Key 1: bytes 7-8 the weight in tenths, 9 age, 10 height, 11 step size, 12 gender, 13-15 the
     * step goal.
     */
    public byte[] setUserInfo(FBKParaUserInfo userInfo, int sort) {
        byte[] cmdByte = oldFrame(sort, 1, 17);
        int weight = (int) Math.round(userInfo.getWeight() * 10);
        cmdByte[7] = (byte) (weight >> 8);
        cmdByte[8] = (byte) weight;
        cmdByte[9] = (byte) userInfo.getAge();
        cmdByte[10] = (byte) userInfo.getHeight();
        cmdByte[11] = (byte) userInfo.getStepSize();
        cmdByte[12] = (byte) userInfo.getGender();
        cmdByte[13] = (byte) (userInfo.getStepGoal() >> 16);
        cmdByte[14] = (byte) (userInfo.getStepGoal() >> 8);
        cmdByte[15] = (byte) userInfo.getStepGoal();
        return checkFrame(cmdByte);
    }

    /**
     * Key 2: bytes 1-4 the device's local seconds.
     */
    public byte[] setUtc(Date date, int sort) {
        byte[] cmdByte = oldFrame(sort, 2, 6);
        long deviceSeconds = date.getTime() / 1000 + FBKDateFormat.getNowTimeZoneSeconds();
        for (int i = 0; i < 4; i++) {
            cmdByte[1 + i] = (byte) (deviceSeconds >> (8 * (3 - i)));
        }
        return checkFrame(cmdByte);
    }

    /**
     * Key 7: bytes 2-5 the weekday sleep start and end (hour, minute), 10-11 the wheel diameter in
     * millimetres.
     */
    public byte[] setPramInfo(FBKParaSleep sleepInfo, double wheelDiameter, int sort) {
        byte[] cmdByte = oldFrame(sort, 7, 16);
        cmdByte[2] = (byte) sleepInfo.getNormalStartHour();
        cmdByte[3] = (byte) sleepInfo.getNormalStartMinute();
        cmdByte[4] = (byte) sleepInfo.getNormalEndHour();
        cmdByte[5] = (byte) sleepInfo.getNormalEndMinute();
        int perimeter = (int) Math.round(wheelDiameter * 1000);
        cmdByte[10] = (byte) (perimeter >> 8);
        cmdByte[11] = (byte) perimeter;
        return checkFrame(cmdByte);
    }

    /**
     * The new name, given as hex, for the device-name characteristic.
     */
    public byte[] resetOldNameCmd(String hexName) {
        return FBKSpliceBle.hexStringToBytes(hexName);
    }
}
