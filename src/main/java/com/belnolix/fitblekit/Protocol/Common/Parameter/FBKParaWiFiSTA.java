/*
 * Holds the station-mode wifi details that FBKProtocolHubConfig sends for HubConfigCmdSetWifiSTA.
 * There, ssid and password each go out as UTF-8 led by a length byte, with encryption and
 * algorithm as one byte each between them.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：Hub wifi STA 连接信息
 */
public class FBKParaWiFiSTA {
    private String ssid;//wifi 名称
    private int encryption;//加密方式
    private int algorithm;//加密算法
    /**
     * A null ssid or password is sent as a zero length with no text bytes.
     */
    private String password;//wifi 密码

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
