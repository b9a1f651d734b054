/*
 * Holds one alarm's settings in plain fields with getters and setters and no validation.
 * FBKCommandList.setAlarmInfo reads them into a 0x08 settings payload, cutting id, hour, minute
 * and repeatDays to one byte each and sending the switch as 1 or 0.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：闹钟
 */
public class FBKParaAlarm {
    /**
     * The alarm id is sent as a single byte, so ids above 255 wrap.
     */
    private int alarmId;//闹钟编号
    private int alarmHour;//时
    private int alarmMinute;//分
    /**
     * One bit per weekday, bit 0 Monday to bit 6 Sunday. 0 rings once.
     */
    private int repeatDays;
    private boolean switchStatus;//开关
    /**
     * The empty default means an alarm with no name set sends no text bytes. Setting null has the
     * same effect through textBytes.
     */
    private String alarmName = "";//设备显示的文字

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public boolean isSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }
}
