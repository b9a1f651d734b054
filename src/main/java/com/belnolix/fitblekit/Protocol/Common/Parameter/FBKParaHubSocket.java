/*
 * Holds settings for one socket: number, protocol and connection mode as integers, and IP and port
 * as strings. The accessors store and return values without parsing or range checks, so the port
 * is kept exactly as the text given.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：Hub Socket 设置信息
 */
public class FBKParaHubSocket {
    /**
     * The integer fields start at 0 and the strings at null until their setters run.
     */
    private int socketNo;//Socket编号
    private int socketProtocol;//Socket协议
    private int socketCs;//socket 连接方式
    private String socketIp;//Socket IP
    private String socketPort;//Socket port

    public int getSocketNo() {
        return socketNo;
    }

    public void setSocketNo(int socketNo) {
        this.socketNo = socketNo;
    }

    public int getSocketProtocol() {
        return socketProtocol;
    }

    public void setSocketProtocol(int socketProtocol) {
        this.socketProtocol = socketProtocol;
    }

    public int getSocketCs() {
        return socketCs;
    }

    public void setSocketCs(int socketCs) {
        this.socketCs = socketCs;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public String getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(String socketPort) {
        this.socketPort = socketPort;
    }
}
