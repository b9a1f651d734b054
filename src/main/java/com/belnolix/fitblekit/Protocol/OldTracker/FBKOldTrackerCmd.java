package com.belnolix.fitblekit.Protocol.OldTracker;

/**
 * 手环API命令,代理API回调过来的指令
 */
public enum  FBKOldTrackerCmd {
    /**
     * 设置用户信息
     */
    OldTrackerCmdSetUserInfo,
    /**
     * 设置睡眠
     */
    OldTrackerCmdSetSleepInfo,
    /**
     * 设置车轮直径
     */
    OldTrackerCmdSetBikeInfo,
    /**
     * 获取总表
     */
    OldTrackerCmdGetTotalRecord,
    /**
     * 重设手环名称
     */
    OldTrackerCmdResetName,
}
