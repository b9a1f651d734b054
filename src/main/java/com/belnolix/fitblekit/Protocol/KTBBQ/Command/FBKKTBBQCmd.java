/*
 * Builds the byte frames the barbecue device accepts, one method per command, each returning a new
 * array and keeping no state. Every frame is an opcode byte, then parameters taken from an
 * FBKKTBBQCmdValue, then a final checksum byte. The checksum is the signed sum of all bytes with
 * the checksum slot at zero, and its low 8 bits are stored, which equals the unsigned sum mod 256.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Command;

import com.belnolix.fitblekit.Protocol.KTBBQ.Parameter.FBKKTBBQCmdValue;

public class FBKKTBBQCmd {

    private final static String TAG = FBKKTBBQCmd.class.getSimpleName();



    /**
     * Fixed frame with no parameters. Checksum trace: unsigned 0xA2 + 0x04 + 0x80 = 0x126; as
     * signed bytes the sum is -218, and (byte)(-218 % 256) keeps the same low bits, 0x26.
     */
    public byte[] getMacAddress() {


        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte) 0xA2;
        cmdByte[1] = 0x04;
        cmdByte[2] = (byte) 0x80;

        int checkNum = 0;
        // The loop also visits the checksum slot, so it must be zero while summing.
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * Same layout as getMacAddress with a different third byte.
     */
    public byte[] getDeviceVersion() {


        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte) 0xA2;
        cmdByte[1] = 0x04;
        cmdByte[2] = (byte) 0x81;

        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * receiveApiCmd writes this frame directly instead of queuing it, so it gets no resend.
     */
    public byte[] enterOTAMode() {

        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte) 0xA2;
        cmdByte[1] = 0x04;
        cmdByte[2] = 0x01;


        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;

    }

    //Set bbq temperature
    public byte[] setBBQTemperature(FBKKTBBQCmdValue cmdValue) {
        // Negative values are offset into 16-bit two's-complement form, e.g. -5 becomes 65531 and
        // is sent as 0xFF 0xFB.
        int temNumber = cmdValue.getValue();
        if (temNumber < 0) {
            temNumber = 65536 + temNumber;
        }


        // Layout: opcode, channel, status, value high byte, value low byte, checksum.
        byte[] cmdByte = new byte[6];
        cmdByte[0] = 0x01;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        cmdByte[2] = (byte) cmdValue.getValueStatus();
        cmdByte[3] = (byte) (temNumber / 256);
        cmdByte[4] = (byte) (temNumber % 256);

        int checkNum = 0;
        cmdByte[5] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[5] = (byte) (checkNum % 256);

        return cmdByte;
    }

    public byte[] setBBQTime(FBKKTBBQCmdValue cmdValue) {
        int timeNumber = cmdValue.getValue();

        byte[] cmdByte = new byte[7];
        cmdByte[0] = 0x03;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        // The value is split big-endian over four bytes, e.g. 70000 = 0x00011170 gives 0x00 0x01
        // 0x11 0x70.
        cmdByte[2] = (byte) (timeNumber / (256 * 256 * 256));
        cmdByte[3] = (byte) (timeNumber % (256 * 256 * 256) / (256 * 256));
        cmdByte[4] = (byte) (timeNumber % (256 * 256) / 256);
        cmdByte[5] = (byte) (timeNumber % 256);


        int checkNum = 0;
        cmdByte[6] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[6] = (byte) (checkNum % 256);

        return cmdByte;

    }

    public byte[] setBBQUnit(FBKKTBBQCmdValue cmdValue) {

        int unitNumber = cmdValue.getValue();

        byte[] cmdByte = new byte[4];
        cmdByte[0] = 0x05;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        // The cast keeps only the low byte of the value.
        cmdByte[2] = (byte) unitNumber;


        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * Same layout as setBBQUnit under its own opcode; the value is still carried in byte 2.
     */
    public byte[] getBBQUnit(FBKKTBBQCmdValue cmdValue) {

        int unitNumber = cmdValue.getValue();

        byte[] cmdByte = new byte[4];
        cmdByte[0] = 0x08;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        cmdByte[2] = (byte) unitNumber;


        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }

    /**
     * Carries channel and status only, no value.
     */
    public byte[] getBBQTempurature(FBKKTBBQCmdValue cmdValue) {


        byte[] cmdByte = new byte[4];
        cmdByte[0] = 0x0A;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        cmdByte[2] = (byte) cmdValue.getValueStatus();

        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;

    }

    public byte[] deleteBBQTempurature(FBKKTBBQCmdValue cmdValue) {


        byte[] cmdByte = new byte[4];
        cmdByte[0] = 0x0C;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        cmdByte[2] = (byte) cmdValue.getValueStatus();

        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * Three-byte frame with no channel: opcode, the value as one byte, checksum.
     */
    public byte[] readyAlarm(FBKKTBBQCmdValue cmdValue) {

        int alarmNumber = cmdValue.getValue();

        byte[] cmdByte = new byte[3];
        cmdByte[0] = 0x0E;
        cmdByte[1] = (byte) alarmNumber;

        int checkNum = 0;
        cmdByte[2] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[2] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * Status byte, then the value as a big-endian pair, e.g. 300 gives 0x01 0x2C; receiveApiCmd
     * also uses this builder for DeleteAlarmTime.
     */
    public byte[] setAlarmTime(FBKKTBBQCmdValue cmdValue) {

        int valueNumber = cmdValue.getValue();

        byte[] cmdByte = new byte[5];
        cmdByte[0] = 0x10;
        cmdByte[1] = (byte) cmdValue.getValueStatus();
        cmdByte[2] = (byte) (valueNumber / 256);
        cmdByte[3] = (byte) (valueNumber % 256);

        int checkNum = 0;
        cmdByte[4] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[4] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * Like readyAlarm: only the value as one byte, no channel.
     */
    public byte[] getAlarmTime(FBKKTBBQCmdValue cmdValue) {

        int valueNumber = cmdValue.getValue();

        byte[] cmdByte = new byte[3];
        cmdByte[0] = 0x12;
        cmdByte[1] = (byte) valueNumber;

        int checkNum = 0;
        cmdByte[2] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[2] = (byte) (checkNum % 256);

        return cmdByte;

    }

    /**
     * Channel and status only, like getBBQTempurature.
     */
    public byte[] getChannelTime(FBKKTBBQCmdValue cmdValue){
        byte[] cmdByte = new byte[4];
        cmdByte[0] = 0x14;
        cmdByte[1] = (byte) cmdValue.getChannelId();
        cmdByte[2] = (byte) cmdValue.getValueStatus();

        int checkNum = 0;
        cmdByte[3] = 0;
        for (int i = 0; i < cmdByte.length; i++) {
            checkNum = checkNum + cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }

}
