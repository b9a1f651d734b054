package com.belnolix.fitblekit.API.HeartRate;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeCallBack;

/**
 * Both results arrive as untyped Object, so callers must cast them themselves.
 */
public interface FBKApiHeartRateCallBack extends FBKApiBsaeCallBack {
    /**
     * 获取到实时心率数据
     * @param result 实时心率数据
     * @param api 负责当前回调的api实例
     */
    void realTimeHeartRate(Object result, FBKApiHeartRate api);

    /**
     * 心率记录
     * @param result 心率记录
     * @param api 负责当前回调的api实例
     */
    void heartRateRecord(Object result, FBKApiHeartRate api);
}
