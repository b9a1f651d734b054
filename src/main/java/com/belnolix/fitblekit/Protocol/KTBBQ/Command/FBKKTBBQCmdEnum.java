/*
 * Barbecue command keys; receiveApiCmd picks a constant by position, so the order of constants
 * fixes what each int key means.
 */
package com.belnolix.fitblekit.Protocol.KTBBQ.Command;

/**
 * 命令码
 */

public enum FBKKTBBQCmdEnum {

    GetMacAddress,
    GetVersion,
    EnterOTAMode,
    SetBBQTemperature,
    SetBBQTime,
    SetBBQUnits,
    GetBBQUnits,
    GetBBQTemperature,
    DeleteTemperature,
    ReadyAlarm,
    SetAlarmTime,
    DeleteAlarmTime,
    GetAlarmTime,
    GetChannelTime
}
