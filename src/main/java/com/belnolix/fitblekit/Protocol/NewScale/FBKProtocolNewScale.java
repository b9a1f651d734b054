package com.belnolix.fitblekit.Protocol.NewScale;

import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKProtocolNewTracker;

/**
 * 体脂秤协议. The scale speaks the shared frame protocol (weight under command 0x06), which the new
 * tracker protocol already handles, so it is that protocol.
 */
public class FBKProtocolNewScale extends FBKProtocolNewTracker {

    public FBKProtocolNewScale(FBKProtocolBaseCallBack protocolBaseCallBack) {
        super(protocolBaseCallBack);
    }
}
