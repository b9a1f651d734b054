package com.belnolix.fitblekit.Protocol.KTBBQ.Analytical;

/**
 * Tells the callback how to read its data object. BBQRealData, BBQDeviceMac and BBQDeviceVersion
 * come with Maps, and the rest with a single result value.
 */
public enum FBKKTBBQResultEnum {

    /**设备MAC地址**/
    BBQDeviceMac,

    /**设备版本**/
    BBQDeviceVersion,

    /**实时数据**/
    BBQRealData,

    /**设置温度应答**/
    BBQTemAck,

    /**设置时间应答**/
    BBQTimeAck,

    /**设置温度单位**/
    BBQUnitAck,

    /**获取设置的温度单位**/
    BBQGetUnit,

    /**获取到存储的某个温度**/
    BBQGetTem,

    /**删除某个温度**/
    BBQDeleteTem,

    /**
     * Reported for a 0x0f frame: channel, alarm and value are all -1.
     */
    BBQReadyAlarm,

    /**设置温度的报警温度**/
    BBQSetAlarm,

    /**删除温度报警**/
    BBQDeleteAlarm,

    /**读取报警温度**/
    BBQGetAlarm,

    /**获取某个通道时间点**/
    BBQGetChannelTime


}
