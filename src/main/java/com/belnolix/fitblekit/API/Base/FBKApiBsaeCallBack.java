package com.belnolix.fitblekit.API.Base;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

import java.util.Map;

/**
 * The device connection status change, device data callback
 * */
public interface FBKApiBsaeCallBack {

    /**
     * Connection status
     * */
    void bleConnectStatus(FBKBleDeviceStatus bleStatus, FBKApiBsaeMethod method);

    /**
     * Connection error
     * @param errMessage - error
     * */
    void bleConnectError(String errMessage, FBKApiBsaeMethod method);

    /**
     * The device power
     * */
    void batteryPower(int powerNumber, FBKApiBsaeMethod method);

    /**
     * The protocol version
     * @param protocolVersion - version number
     * */
    void protocolVersion(String protocolVersion, FBKApiBsaeMethod method);

    /**
     * The firmware version
     * */
    void firmwareVersion(String firmwareVersion, FBKApiBsaeMethod method);

    /**
     * The hardware version
     * */
    void hardwareVersion(String hardwareVersion, FBKApiBsaeMethod method);

    /**
     * This software version
     * */
    void softwareVersion(String softwareVersion, FBKApiBsaeMethod method);

    /**
     * The private software version
     * */
    void privateVersion(Map<String,String> resultMap, FBKApiBsaeMethod method);

    /**
     * The private Mac address
     * */
    void privateMacAddress(Map<String,String> resultMap, FBKApiBsaeMethod method);

}
