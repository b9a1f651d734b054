package com.belnolix.fitblekit.Protocol.Common.Analytical;

/**
 * Result kinds reported through FBKAnalyticalCallBack. Declaration order fixes ordinal() and
 * values(), so appending new constants at the end keeps the positions of existing ones unchanged.
 */
public enum FBKResultType {
    ResultSendSuseed,   // 传输成功
    ResultAck,          // 传输完成
    ResultPower,        // 返回电量
    ResultFirmVersion,  // 固件版本
    ResultHardVersion,  // 硬件版本
    ResultSoftVersion,  // 软件版本
    ResultFindPhone,    // 寻找手机
    ResultTakePhoto,    // 控制拍照
    ResultMusicStatus,  // 音乐状态
    ResultLastSyncTime, // 同步时间
    ResultDeviceVersion,// 设备信息
    ResultRealTimeHR,   // 实时心率
    ResultRealTimeSteps,// 实时计步
    ResultRTStepFrequency, // 实时步频
    ResultRTTem,        // 实时温度
    ResultRTSPO2,       // 实时血氧
    ResultHRVData,      // 实时心率变异性
    ResultRTFistInfo,   // 实时静息
    ResultRTWeight,     // 实时体重
    ResultRecordData,   // 历史数据
    ResultFitList,      // 健康文件列表
    ResultFitData,      // 健康同步
    ResultSyncing,      // 正在接收数据
    ResultHubLoginStatus,// HUB登录状态
    ResultHubLoginPw,   // HUB登录密码
    ResultlHubWifiWorkMode,// wifi工作模式
    ResultHubWifiSTA,   // HUB STA连接模式
    ResultHubWifiSocket,// socket 链路信息
    ResultHubNetWorkMode,//当前网络工作模式
    ResultHubRemark,    //备注
    ResultHubIpKey,     //设置静态IP配置
    ResultHubWifiList,  //wifi列表
    ResultHubWifiStatus,//wifi状态
    ResultHub4GAPN,     //4G APN
    ResultHubSystemStatus, // hub系统状态

    ResultSetShock,     // 配置振动模式
    ResultGetShock,     // 获取振动模式
    ResultCloseShock,   // 关闭振动

    ResultMaxInterval,  // 最大距离
    ResultLightSwitch, // 种类设备开关
    ResultMacAddress,   // mac地址
    ResultAllVersion,   // 软件 固件 硬件信息

    FBKArmBandResultECG, // 实时心电数据
    PowerResultRealTime, // 实时功率
    PowerResultCalibration, // 功率校准

}
