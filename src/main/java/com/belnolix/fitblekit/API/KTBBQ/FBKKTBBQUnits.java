package com.belnolix.fitblekit.API.KTBBQ;

/**
 * BBQ传感器单位
 */
public enum FBKKTBBQUnits {
    /**
     * 摄氏度
     */
    C,
    /**
     * 华氏度
     */
    F
}
