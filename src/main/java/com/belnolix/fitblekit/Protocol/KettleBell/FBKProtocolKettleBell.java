/*
 * Gives the kettlebell its own protocol type that behaves exactly like FBKProtocolNewTracker:
 * nothing is overridden, and the constructor only hands the callback to the parent.
 */
package com.belnolix.fitblekit.Protocol.KettleBell;

import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKProtocolNewTracker;

/**
 * 壶铃协议. The kettlebell speaks the shared frame protocol (real-time data under command 0x01),
 * which the new tracker protocol already handles, so it is that protocol.
 */
public class FBKProtocolKettleBell extends FBKProtocolNewTracker {

    public FBKProtocolKettleBell(FBKProtocolBaseCallBack protocolBaseCallBack) {
        super(protocolBaseCallBack);
    }
}
