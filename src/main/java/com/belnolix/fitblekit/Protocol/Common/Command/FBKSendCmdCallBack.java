/*
 * Takes each byte frame the send queue writes, plus the sending queue.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

public interface FBKSendCmdCallBack {

    void writeBleData(byte[] writeData, FBKSendCommand sendCommand);
}
