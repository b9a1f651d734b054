/*
 * Reports the phone's current time-zone offset from UTC in seconds, including any daylight-saving
 * shift in effect now.
 */
package com.belnolix.fitblekit.Tools;

import java.util.TimeZone;

// FatBlekit 公用时间参数的获取 类
public class FBKDateFormat {

    /**
     获取手机当前时区
     @return 返回时区值，单位秒
     */
    public static int getNowTimeZoneSeconds(){
        TimeZone myZone = TimeZone.getDefault();
        return myZone.getOffset(System.currentTimeMillis())/1000;
    }

}
