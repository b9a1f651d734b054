/*
 * Receives FBKOldAnalytical's acknowledgements, with the packet's sequence and key, and its final
 * record map, with key 0.
 */
package com.belnolix.fitblekit.Protocol.OldTracker.Analytical;

import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

public interface FBKOldAnalyticalCallBack {
    void bleAnalyticalResult(Object result, int key, FBKResultType resultType, FBKOldAnalytical analytical);
}
