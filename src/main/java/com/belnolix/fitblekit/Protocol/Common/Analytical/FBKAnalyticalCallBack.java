package com.belnolix.fitblekit.Protocol.Common.Analytical;

/**
 * 解析返回数据
 *
 */
public interface FBKAnalyticalCallBack {

    /**
     * 解析后的蓝牙返回数据
     *
     * @param data  解析完的数据
     * @param type  返回类型
     *
     */
    void bleAnalyticalData(Object data, FBKResultType type, FBKAnalytical analytical);
}
