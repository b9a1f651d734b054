package com.belnolix.fitblekit.Protocol.BikeComputer;

//单车数据传输命令
public enum FBKBikeComputerCmd{
    /**
     * Callers pass the ordinal as cmdKey, so keep this order and add new commands at the end.
     */
    BikeComputerCmdSetTime,//设置UTC时间
    BikeComputerCmdGetFitList,//获取fit文件的名字列表
    BikeComputerCmdGetFitFile,//获取指定名字的fit文件
    BikeComputerCmdDeleteFit,//删除fit文件
    BikeComputerCmdDeleteFitHis,//删除已传文件
    BikeComputerCmdDeleteFitAll,//删除全部文件
    BikeComputerCmdSetZone
}
