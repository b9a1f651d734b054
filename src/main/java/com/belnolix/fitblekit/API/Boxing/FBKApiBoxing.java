package com.belnolix.fitblekit.API.Boxing;

/**
 * Boxing device API. Boxing devices are driven through FBKManagerController with
 * FBKBleDeviceType.BleBoxing and the FBKBoxingCmd keys; this class has no members of its own.
 */
public class FBKApiBoxing {
}
