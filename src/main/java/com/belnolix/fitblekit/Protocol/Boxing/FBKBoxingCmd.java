package com.belnolix.fitblekit.Protocol.Boxing;

//拳击服务命令
public enum FBKBoxingCmd {
    /**
     * Callers pass the ordinal as cmdKey, so keep this order and add new commands at the end.
     */
    BoxingCmdSetTime,//设置UTC时间
    BoxingCmdGetTotalRecord//获取总打拳数
}
