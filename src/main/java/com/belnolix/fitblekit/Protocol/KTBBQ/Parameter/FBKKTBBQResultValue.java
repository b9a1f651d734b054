/*
 * Result handed to the protocol callback when a queued command ends. If a command gets no answer
 * after its resends, FBKProtocolKTBBQ fills one with the command's channel and result type, value
 * and alarm number -1 and status false. Otherwise the analytical callback supplies it. Both flags
 * start false.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Parameter;

import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;

public class FBKKTBBQResultValue {
    private int channelId;
    private int alarmNo;
    private int value;
    private boolean status = false;
    private boolean isMax = false;
    private FBKKTBBQResultEnum resultNo;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getAlarmNo() {
        return alarmNo;
    }

    public void setAlarmNo(int alarmNo) {
        this.alarmNo = alarmNo;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public FBKKTBBQResultEnum getResultNo() {
        return resultNo;
    }

    public void setResultNo(FBKKTBBQResultEnum resultNo) {
        this.resultNo = resultNo;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isMax() {
        return isMax;
    }

    public void setMax(boolean max) {
        isMax = max;
    }
}
