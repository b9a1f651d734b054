/*
 * Adds no behaviour to FBKProtocolArmBand: nothing is overridden, and the constructor only hands
 * the callback to the parent.
 */
package com.belnolix.fitblekit.Protocol.ECG;

import com.belnolix.fitblekit.Protocol.ArmBand.FBKProtocolArmBand;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;

/**
 * ECG 协议. The arm band protocol already parses battery, versions and the ECG frames, so the ECG
 * device uses it as it is.
 */
public class FBKProtocolECG extends FBKProtocolArmBand {

    public FBKProtocolECG(FBKProtocolBaseCallBack protocolBaseCallBack) {
        super(protocolBaseCallBack);
    }
}
