/*
 * One queued command: the frame to write, the channel it concerns, and the result type reported
 * for it if its resends run out. FBKProtocolKTBBQ treats a null frame in its in-flight mark as a
 * free slot.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Parameter;

import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;

/**
 * Buffer Data
 */

public class FBKKTBBQCmdMark {

    private byte[] cmdData;
    private FBKKTBBQResultEnum resultNo;
    private int channelId;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }



    public byte[] getCmdData() {
        return cmdData;
    }

    public void setCmdData(byte[] cmdData) {
        this.cmdData = cmdData;
    }

    public FBKKTBBQResultEnum getResultNo() {
        return resultNo;
    }

    public void setResultNo(FBKKTBBQResultEnum resultNo) {
        this.resultNo = resultNo;
    }

}
