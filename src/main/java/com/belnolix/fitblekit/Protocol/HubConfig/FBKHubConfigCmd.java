/*
 * Lists the hub configuration operations that FBKProtocolHubConfig.receiveApiCmd maps to keyMarks.
 * It looks each one up with values()[cmdKey], so an int outside 0 to 23 throws. The declaration
 * order does not follow keyMark order. Restart and Reset (0x0d, 0x0e) come before GetWifiStatus
 * (0x0a), and SystemStatus (0x0c) is last, so appending or reordering shifts the ordinals callers
 * pass.
 */
package com.belnolix.fitblekit.Protocol.HubConfig;

/**
 * Hub 配置命令. Callers pass the ordinal as cmdKey, so keep this order.
 */
public enum FBKHubConfigCmd {
    HubConfigCmdLogin,          // 登录
    HubConfigCmdGetPassword,    // 获取密码
    HubConfigCmdSetPassword,    // 设置密码
    HubConfigCmdGetWifiMode,    // 获取wifi工作模式
    HubConfigCmdSetWifiMode,    // 设置wifi工作模式
    HubConfigCmdGetWifiSTA,     // 获取STA信息
    HubConfigCmdSetWifiSTA,     // 设置STA信息
    HubConfigCmdGetWifiSocket,  // 获取socket信息
    HubConfigCmdSetWifiSocket,  // 设置socket信息
    HubConfigCmdGetNetWorkMode, // 获取网络工作模式
    HubConfigCmdSetNetWorkMode, // 设置网络工作模式
    HubConfigCmdGetRemark,      // 获取备注
    HubConfigCmdSetRemark,      // 设置备注
    HubConfigCmdGetIpKey,       // 获取静态IP配置
    HubConfigCmdScanWifi,       // 扫描wifi
    HubConfigCmdRestart,        // 重启
    HubConfigCmdReset,          // 恢复出厂设置
    HubConfigCmdGetWifiStatus,  // 获取wifi状态
    HubConfigCmdGet4GAPN,       // 获取4G APN
    HubConfigCmdSet4GAPN,       // 设置4G APN
    HubConfigCmdDataType,       // 设置上传数据模式
    HubConfigCmdScanSwitch,     // 扫描开关
    HubConfigCmdScanInfo,       // 设置扫描信息
    HubConfigCmdSystemStatus    // 获取系统状态
}
