package com.belnolix.fitblekit.API.ArmBand;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeCallBack;

/**
 * Arm band API call back interface, bluetooth device connection status callback and data recive button
 * */
public interface FBKApiArmBandCallBack extends FBKApiBsaeCallBack {

    /**
     * Get the real time HR callback
     * */
    void realTimeHeartRate(Object resultData, FBKApiArmBand method);

    /**
     * Get the real time stepFreque
     * */
    void realTimeStepFrequency(Object resultData, FBKApiArmBand method);

    /**
     * Temperature callback
     * */
    void armBandTemperature(Object resultData, FBKApiArmBand method);

    /**
     * Blood oxygen callback
     * */
    void armBandSPO2(Object resultData, FBKApiArmBand method);

    /**
     * HRV data callback
     * @param resultData -heartRate = heart rate，RRIInterval=RRI interval array
     * */
    void HRVResultData(Object resultData, FBKApiArmBand method);

    /**
     * Get the Record callback
     * */
    void armBandRecord(Object resultData , FBKApiArmBand method);

    /**
     * Set shock call back
     * */
    void setShockStatus(boolean status ,FBKApiArmBand method);

    /**
     * Get the shock callback
     * */
    void getShockStatus(Object resultData, FBKApiArmBand method);

    /**
     * Close the shock
     * */
    void closeShockStatus(boolean status ,FBKApiArmBand method);

    /**
     * setMaxIntervalStatus
     * */
    void setMaxIntervalStatus(boolean status ,FBKApiArmBand method);

    /**
     * setLightSwitchStatus
     * */
    void setLightSwitchStatus(boolean status ,FBKApiArmBand method);

    /**
     * deviceMacAddress
     * */
    void deviceMacAddress(Object resultData, FBKApiArmBand method);

    /**
     * All device versions
     * */
    void totalVersion(Object data, FBKApiArmBand method);

}
