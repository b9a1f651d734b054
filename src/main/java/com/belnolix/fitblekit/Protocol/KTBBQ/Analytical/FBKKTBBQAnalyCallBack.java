package com.belnolix.fitblekit.Protocol.KTBBQ.Analytical;

/**
 * dataContent is an FBKKTBBQResultValue or a Map, depending on resultEnum.
 */
public interface  FBKKTBBQAnalyCallBack {

    /**
     * 解析后的数据
     * @param dataContent 解析数据
     * @param resultEnum 状态
     * @param kTBBQAnalytical 解析器
     */
    void KTBBQAnalyticalData(Object dataContent, FBKKTBBQResultEnum resultEnum,FBKKTBBQAnalytical kTBBQAnalytical);


}
