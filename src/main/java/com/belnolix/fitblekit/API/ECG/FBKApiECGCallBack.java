package com.belnolix.fitblekit.API.ECG;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeCallBack;

import java.util.List;

/**
 * Adds real-time ECG delivery to the base callbacks.
 */
public interface FBKApiECGCallBack extends FBKApiBsaeCallBack {
    /**
     * 获取到实时数据
     * @param result 实时ECG数据
     * @param api 负责当前回调的api实例
     */
    void realTimeECG(List<String> result, FBKApiECG api);
}
