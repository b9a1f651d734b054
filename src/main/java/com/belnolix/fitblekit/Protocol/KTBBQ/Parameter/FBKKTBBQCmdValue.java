/*
 * Three independent ints with plain getters and setters and no validation. A fresh instance
 * carries value 0, channel 0 and status 0 until each setter is called.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Parameter;

/**
 * What a queued KTBBQ command carries: the value, the probe channel, and the status that picks
 * the variant (for example the maximum temperature).
 */
public class FBKKTBBQCmdValue {
    private int value;
    private int channelId;
    private int valueStatus;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getValueStatus() {
        return valueStatus;
    }

    public void setValueStatus(int valueStatus) {
        this.valueStatus = valueStatus;
    }
}
