package com.belnolix.fitblekit.API.KTBBQ;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeCallBack;

/**
 * Listener for KTBBQ results. Every method receives the FBKApiKTBBQ that raised it, so one
 * listener can serve several instances. MAC, version and real-time data arrive as untyped objects.
 * Alarm results carry no channel because alarm commands always use channel 1. In getAlarmResult,
 * isDeleted is true when the device reports alarm number 0, and time is the raw device value. In
 * getUnitResult, the unit is decoded by ordinal.
 */
public interface FBKApiKTBBQCallBack extends FBKApiBsaeCallBack {
    /**
     * 外设MAC地址
     * @param result    MAC地址数据
     * @param apiKTBBQ  API主类
     */
    public void deviceMacAddress(Object result, FBKApiKTBBQ apiKTBBQ);
    /**
     * 外设固件版本
     * @param result    版本数据
     * @param apiKTBBQ  API主类
     */
    public void deviceVersion(Object result, FBKApiKTBBQ apiKTBBQ);
    /**
     * 设备实时数据
     * @param result    实时数据
     * @param apiKTBBQ  API主类
     */
    public void realTimeData(Object result, FBKApiKTBBQ apiKTBBQ);
    /**
     * 设置BBQ温度返回
     * @param result    Boolean类型
     * @param channelNo 通道编号
     * @param isMax     是否是最大值
     * @param apiKTBBQ  API主类
     */
    public void setTemperatureResult(boolean result, int channelNo, boolean isMax, FBKApiKTBBQ apiKTBBQ);
    /**
     * 设置BBQ时间返回
     * @param result    Boolean类型
     * @param channelNo 通道编号
     * @param apiKTBBQ  API主类
     */
    public void setTimeResult(boolean result, int channelNo, FBKApiKTBBQ apiKTBBQ);
    /**
     * 设置BBQ单位结果返回
     * @param result    Boolean类型
     * @param channelNo 通道编号
     * @param apiKTBBQ  API主类
     */
    public void setUnitResult(boolean result, int channelNo, FBKApiKTBBQ apiKTBBQ);
    /**
     * 获取BBQ单位返回
     * @param result    单位
     * @param channelNo 通道编号
     * @param apiKTBBQ  API主类
     */
    public void getUnitResult(FBKKTBBQUnits result, int channelNo, FBKApiKTBBQ apiKTBBQ);
    /**
     * 获取BBQ设置温度返回
     * @param temperature 温度值
     * @param channelNo   通道编号
     * @param isMax       是否是最大值
     * @param apiKTBBQ    API主类
     */
    public void getTemperatureResult(int temperature, int channelNo, boolean isMax, FBKApiKTBBQ apiKTBBQ);
    /**
     * 删除BBQ设置温度返回
     * @param result    Boolean类型
     * @param channelNo 通道编号
     * @param isMax     是否是最大值
     * @param apiKTBBQ  API主类
     */
    public void deleteTemperatureResult(boolean result, int channelNo, boolean isMax, FBKApiKTBBQ apiKTBBQ);
    /**
     * 准备设置定时器返回
     * @param result    Boolean类型
     * @param apiKTBBQ  API主类
     */
    public void readyAlarmResult(boolean result, FBKApiKTBBQ apiKTBBQ);
    /**
     * 设置定时器返回
     * @param result    Boolean类型
     * @param apiKTBBQ  API主类
     */
    public void setAlarmResult(boolean result, FBKApiKTBBQ apiKTBBQ);
    /**
     * 删除定时器返回
     * @param result    Boolean类型
     * @param apiKTBBQ  API主类
     */
    public void deleteAlarmResult(boolean result, FBKApiKTBBQ apiKTBBQ);
    /**
     * 获取定时器时间返回
     * @param result    Boolean类型
     * @param isDeleted 定时器是否已删除
     * @param time      时间数
     * @param apiKTBBQ  API主类
     */
    public void getAlarmResult(boolean result,boolean isDeleted,int time, FBKApiKTBBQ apiKTBBQ);
}
