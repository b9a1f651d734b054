package com.belnolix.fitblekit.Protocol.ArmBand;

/**
 *  列出app可以给健康手环发固件的命令词
 *
 */

public enum FBKArmBandCmd {


    /**
     * receiveApiCmd turns an int key back into a constant with values()[cmdKey], so callers pass
     * ordinals. Inserting or reordering constants shifts every key, and an out-of-range key
     * throws.
     */
    ArmBandCmdSetTime,      //设置系统时间

    ArmBandCmdOpenRealTImeSteps,    //打开或者关闭实时步数的模式
    ArmBandCmdMaxHR,                //设置心率的上限

    ArmBandCmdEnterHRVMode,         //进入或者关闭HRV的模式
    ArmBandCmdEnterSPO2Mode,        //进入或者关闭SPO2的模式
    ArmBandCmdEnterTemMode,         //进入或者关闭Tem模式

    ArmBandCmdSetHrvTime,               //设置hrv测试的时间长度

    ArmBandCmdGetDeviceSupport,         //获取设备支持的功能
    ArmBandCmdGetTotalRecord,            //获取总的活动数据
    ArmBandCmdGetStepRecord,            //获取分时的步数信息
    ArmBandCmdGetHRRecord,              //获取心率的信息

    ArmBandCmdSetShock,             //设置震动
    ArmBandCmdGetShock,             //获取震动的状态
    ArmBandCmdCloseShock,           //关闭震动

    ArmBandCmdMaxInterval,          //设置心率过速的阈值
    ArmBandCmdLightSwitch,          //设置亮灭屏

    ArmBandCmdGetMacAddress,        //获取MAC地址
    ArmBandCmdGetVersion,           //获取版本号

    ArmBandCmdEnterOTA,             //进入OTA升级的模式

}
