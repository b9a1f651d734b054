package com.belnolix.fitblekit.Protocol.NewTracker;

/**
 * 手环命令. Callers pass the ordinal as cmdKey, and the arm band, boxing and bike computer send
 * NTrackerCmdSetTime's ordinal to their own enums, so set-time stays first.
 */
public enum FBKNewTrackerCmd {
    NTrackerCmdSetTime,             // 设置时间
    NTrackerCmdSetUserInfo,         // 设置用户信息
    NTrackerCmdSetSleepInfo,        // 设置睡眠信息
    NTrackerCmdSetWaterInfo,        // 设置喝水提醒
    NTrackerCmdSetSitInfo,          // 设置久坐提醒
    NTrackerCmdSetNoticeInfo,       // 设置通知
    NTrackerCmdSetAlarmInfo,        // 设置闹钟
    NTrackerCmdSetBikeInfo,         // 设置车轮直径
    NTrackerCmdSetHRMax,            // 设置最大心率
    NTrackerCmdSetANTInfo,          // 设置ANT
    NTrackerCmdOpenRealTImeSteps,   // 实时步数开关
    NTrackerCmdOpenTakePhoto,       // 拍照开关
    NTrackerCmdOpenHRMode,          // 心率模式开关
    NTrackerCmdOpenANCSMode,        // ANCS 开关
    NTrackerCmdGetDeviceSupport,    // 获取设备支持的功能
    NTrackerCmdGetBeforeUtc,        // 获取最近一次同步时间
    NTrackerCmdGetTotalRecord,      // 获取全部记录
    NTrackerCmdGetStepRecord,       // 获取步数记录
    NTrackerCmdGetSleepRecord,      // 获取睡眠记录
    NTrackerCmdGetHRRecord,         // 获取心率记录
    NTrackerCmdGetBikeRecord,       // 获取单车记录
    NTrackerCmdGetTrainRecord,      // 获取训练记录
    NTrackerCmdGetEverydayRecord    // 获取每天总记录
}
