/*
 * Builds fixed four-byte commands that request version info, request the MAC address or enter OTA
 * mode, each ending in a checksum byte.
 */
package com.belnolix.fitblekit.Manager;

public class FBKManagerCmd {

     /** 读取硬件信息 指令 **/
    public byte[] deviceVersionInfoCmd() {
        byte[] cmdByte = new byte[4];
        cmdByte[0] = (byte)0xa2;
        cmdByte[1] = 0x04;
        // 0x81 is the same mark that analyMacVersion reads as a version reply.
        cmdByte[2] = (byte)0x81;
        cmdByte[3] = 0x00;

        int checkNum = 0;
        for(int i=0; i< cmdByte.length; i++){
            checkNum = checkNum + cmdByte[i];
        }

        // The bytes are summed as signed values while byte 3 is still zero. The cast keeps the low
        // eight bits, so this equals the unsigned sum mod 256: 162+4+129=295 gives 0x27.
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }

    /** 读取mac地址 指令 **/
    public byte[] deviceMacAddressCmd() {
        byte[] cmdByte = new byte[4];
        cmdByte[0] = (byte)0xa2;
        cmdByte[1] = 0x04;
        cmdByte[2] = (byte)0x80;
        cmdByte[3] = 0x00;

        int checkNum = 0;
        for(int i=0; i< cmdByte.length; i++){
            checkNum = checkNum + cmdByte[i];
        }

        // The checksum is computed the same way: 162+4+128=294 gives 0x26.
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }

    /** 进入 OTA 指令 **/
    public byte[] enterOTACmd() {
        byte[] cmdByte = new byte[4];
        cmdByte[0] = (byte)0xa2;
        cmdByte[1] = 0x04;
        cmdByte[2] = 0x01;
        cmdByte[3] = 0x00;

        int checkNum = 0;
        for(int i=0; i< cmdByte.length; i++){
            checkNum = checkNum + cmdByte[i];
        }

        // The checksum is computed the same way: 162+4+1=167 gives 0xa7.
        cmdByte[3] = (byte) (checkNum % 256);

        return cmdByte;
    }
}
