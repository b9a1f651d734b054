/*
 * Parses a device reply into a string map. A MAC-address reply yields key "1" with two hex
 * strings, and a version reply yields key "0" with three version strings. Any other header, any
 * other key mark or a reply that is too short gives null.
 */
package com.belnolix.fitblekit.Manager;

import java.util.HashMap;
import java.util.Map;

public class FBKManagerAnaly {
    /**
     * 解析数据
     * @param inByte
     * @return
     */

    public Map<String, String> analyMacVersion(byte[] inByte) {
        // The array must hold at least one byte, and at least three when it starts with 0xd2,
        // because bytes 0 and 2 are read before any length check.
        int firstNum = inByte[0] & 0xff;

        if (firstNum == 0xd2) {  // 设备mac or 固件版本

            int keyMark = inByte[2] & 0xff;
            if (keyMark == 0x80) {          // mac 地址

                if (inByte.length>10) {
                    String macString = "";
                    String OTAMacString = "";

                    // Bytes 4 to 9 become twelve lowercase hex digits with no separators, each
                    // padded to two digits.
                    for (int i = 4; i<10; i++) {
                        int byteNumber = inByte[i] & 0xff;
                        String mac = Integer.toHexString(0xff & byteNumber);
                        if (mac.length() == 1) {
                            mac = "0" + mac;
                        }
                        macString = macString + mac;
                        // OTAMacString equals macString except that the last byte is incremented
                        // with wrap-around and no carry: 0x3f gives 40, and 0xff gives 00 while
                        // byte 8 stays unchanged.
                        if (i==9) {
                            if (byteNumber == 255){
                                byteNumber = 0;
                            }else{
                                byteNumber ++;
                            }
                            String macOTA = Integer.toHexString(0xff & byteNumber);
                            if (macOTA.length() == 1) {
                                macOTA = "0" + macOTA;
                            }
                            OTAMacString = OTAMacString + macOTA;
                        }else{
                            OTAMacString = OTAMacString + mac;
                        }
                    }
                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("key", "1");
                    resultMap.put("macString", macString);
                    resultMap.put("OTAMacString", OTAMacString);
                    return resultMap;

                }
            } else if (keyMark == 0x81) {    // 固件版本

                // The third triple ends at byte 12, so shorter replies return null.
                if (inByte.length>12) {

                    Map<String, String> resultMap = new HashMap<String, String>();
                    int offset = 4;
                    // Three triples at bytes 4-6, 7-9 and 10-12 are printed in decimal, so bytes
                    // 1, 0, 12 give V1.0.12.
                    for (int i = 0; i<3; i++) {

                        int ver1 = inByte[offset + (i) * 3 + 0] & 0xff;
                        int ver2 = inByte[offset + (i) * 3 + 1] & 0xff;
                        int ver3 = inByte[offset + (i) * 3 + 2] & 0xff;

                        String version = "V" + String.valueOf(ver1) + "." + String.valueOf(ver2) + "." + String.valueOf(ver3);
                        if (i == 0) {
                            resultMap.put("hardwareVersion", version);
                        }else if (i == 1) {
                            resultMap.put("firmwareVersion", version);
                        }else if (i == 2) {
                            resultMap.put("softwareVersion", version);
                        }
                    }
                    resultMap.put("key", "0");
                    return resultMap;
                }
            }
        }
        return null;
    }

}
