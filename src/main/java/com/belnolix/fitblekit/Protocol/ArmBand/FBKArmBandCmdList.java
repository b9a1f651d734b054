/*
 * Builds the fixed-size byte frames that the app writes for arm-band-only requests. Each frame
 * holds a header byte (0xb2 for the shock, interval and screen-light requests, 0xa2 for MAC,
 * version and OTA), then a byte equal to the frame's own length, then a command key, an optional
 * one-byte argument, and last a one-byte additive checksum of the bytes before it.
 */
package com.belnolix.fitblekit.Protocol.ArmBand;

/**
 *      健康手环的cmd列表
 *
 */

public class FBKArmBandCmdList {
    private static final String TAG = FBKArmBandCmdList.class.getSimpleName();

    /**
     * Five-byte frame with key 0x09; only the low eight bits of shockNumber are sent, so 300 goes
     * out as 44.
     */
    public byte[] setShock(int shockNumber) {
        byte[] cmdByte = new byte[5];

        cmdByte[0] = (byte)0xb2;
        cmdByte[1] = 0x05;
        cmdByte[2] = 0x09;
        cmdByte[3] = (byte)shockNumber;

        // The loop also adds the last slot, which is still zero here, so only the real bytes
        // count. Java bytes are signed, so the sum and its % 256 can be negative, but the byte
        // cast keeps the same low eight bits. For getShock, 0xb2+0x04+0x0a is 192 unsigned or -64
        // signed, and both give checksum 0xC0.
        int checkNum = 0;
        for (int i=0; i<cmdByte.length; i++) {
            checkNum += cmdByte[i];
        }
        cmdByte[4] = (byte) (checkNum % 256);

        return cmdByte;
    }

    public byte[] getShock() {
        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte)0xb2;
        cmdByte[1] = 0x04;
        cmdByte[2] = 0x0a;

        int checkNum = 0;
        for (int i=0; i<cmdByte.length; i++) {
            checkNum += cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }

    public byte[] closeShock() {
        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte)0xb2;
        cmdByte[1] = 0x04;
        cmdByte[2] = 0x0b;

        int checkNum = 0;
        for (int i=0; i<cmdByte.length; i++) {
            checkNum += cmdByte[i];
        }
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }

    /**
     * Key 0x0c, with the threshold cut to one byte in the same way as setShock.
     */
    public byte[] setMaxInterval(int maxNumber) {
        byte[] cmdByte = new byte[5];

        cmdByte[0] = (byte)0xb2;
        cmdByte[1] = 0x05;
        cmdByte[2] = 0x0c;
        cmdByte[3] = (byte)maxNumber;

        int checkNum = 0;
        for (int i=0; i<cmdByte.length; i++) {
            checkNum += cmdByte[i];
        }
        cmdByte[4] = (byte) (checkNum % 256);

        return cmdByte;
    }

    /**
     * Key 0x0d; the argument byte is 1 when isOpen is true and 0 otherwise.
     */
    public byte[] setLightSwitch(boolean isOpen) {
        byte[] cmdByte = new byte[5];

        cmdByte[0] = (byte)0xb2;
        cmdByte[1] = 0x05;
        cmdByte[2] = 0x0d;
        cmdByte[3] = 0x00;

        if (isOpen) {
            cmdByte[3] = 0x01;
        }

        int checkNum = 0;
        for (int i=0; i<cmdByte.length; i++) {
            checkNum += cmdByte[i];
        }
        cmdByte[4] = (byte) (checkNum % 256);

        return cmdByte;
    }

    /**
     * The 0xa2 requests carry no argument, so the frame is four bytes and the checksum lands in
     * slot 3. Replies to keys 0x80 and 0x81 are decoded in FBKProtocolArmBand.receiveBleData.
     */
    public byte[] getMacAddressData() {

        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte)0xa2;
        cmdByte[1] = 0x04;
        cmdByte[2] = (byte)0x80;

        int checkNum = 0;
        for (int i=0; i<cmdByte.length;i++) {
            checkNum += cmdByte[i];
        }
        checkNum %=256;
        cmdByte[3] = (byte)checkNum;

        return cmdByte;
    }

    public byte[] getVersion() {

        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte)0xa2;
        cmdByte[1] = 0x04;
        cmdByte[2] = (byte)0x81;

        int checkNum = 0;
        for (int i=0; i<cmdByte.length;i++) {
            checkNum += cmdByte[i];
        }
        checkNum %=256;
        cmdByte[3] = (byte)checkNum;

        return cmdByte;
    }

    public byte[] enterOTAMode() {

        byte[] cmdByte = new byte[4];

        cmdByte[0] = (byte)0xa2;
        cmdByte[1] = 0x04;
        cmdByte[2] = 0x01;

        int checkNum = 0;
        for (int i=0; i<cmdByte.length;i++) {
            checkNum += cmdByte[i];
        }
        checkNum %=256;
        cmdByte[3] = (byte)checkNum;

        return cmdByte;
    }
}
