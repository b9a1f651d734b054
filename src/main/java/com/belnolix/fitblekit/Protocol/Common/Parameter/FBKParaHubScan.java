/*
 * Holds one scan result as a name string, a UUID string and an integer RSSI, read and written
 * through plain accessors that check nothing; the strings stay null and the RSSI 0 until set.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：Hub扫描信息
 */
public class FBKParaHubScan {
    private String scanName;
    private String scanUuid;
    private int scanRssi;

    public String getScanName() {
        return scanName;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    public String getScanUuid() {
        return scanUuid;
    }

    public void setScanUuid(String scanUuid) {
        this.scanUuid = scanUuid;
    }

    public int getScanRssi() {
        return scanRssi;
    }

    public void setScanRssi(int scanRssi) {
        this.scanRssi = scanRssi;
    }
}
