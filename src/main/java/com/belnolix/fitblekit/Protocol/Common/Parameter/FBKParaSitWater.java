/*
 * Holds a morning window and an afternoon window, each as separate start and end hours and
 * minutes, plus an interval in minutes and an on/off switch. The setters store any int as given:
 * nothing checks hours against 0 to 23 or minutes against 0 to 59, or that an end comes after its
 * start. Each int field starts at 0 and the switch at false.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：久坐提醒时间
 */
public class FBKParaSitWater {
    private int amStartHour;//上午开始时
    private int amStartMinute;//上午开始分
    private int amEndHour;//上午结束时
    private int amEndMinute;//上午结束分
    private int pmStartHour;//下午开始时
    private int pmStartMinute;//下午开始分
    private int pmEndHour;//下午结束时
    private int pmEndMinute;//下午结束分
    private int intervalMinute;//间隔时间

    private boolean switchStatus;

    /**
     * Hour and minute live in separate fields, so 8:30 is stored as amStartHour 8 and
     * amStartMinute 30.
     */
    public int getAmStartHour() {
        return amStartHour;
    }

    public void setAmStartHour(int amStartHour) {
        this.amStartHour = amStartHour;
    }

    public int getAmStartMinute() {
        return amStartMinute;
    }

    public void setAmStartMinute(int amStartMinute) {
        this.amStartMinute = amStartMinute;
    }

    public int getAmEndHour() {
        return amEndHour;
    }

    public void setAmEndHour(int amEndHour) {
        this.amEndHour = amEndHour;
    }

    public int getAmEndMinute() {
        return amEndMinute;
    }

    public void setAmEndMinute(int amEndMinute) {
        this.amEndMinute = amEndMinute;
    }

    public int getPmStartHour() {
        return pmStartHour;
    }

    public void setPmStartHour(int pmStartHour) {
        this.pmStartHour = pmStartHour;
    }

    public int getPmStartMinute() {
        return pmStartMinute;
    }

    public void setPmStartMinute(int pmStartMinute) {
        this.pmStartMinute = pmStartMinute;
    }

    public int getPmEndHour() {
        return pmEndHour;
    }

    public void setPmEndHour(int pmEndHour) {
        this.pmEndHour = pmEndHour;
    }

    public int getPmEndMinute() {
        return pmEndMinute;
    }

    public void setPmEndMinute(int pmEndMinute) {
        this.pmEndMinute = pmEndMinute;
    }

    public int getIntervalMinute() {
        return intervalMinute;
    }

    public void setIntervalMinute(int intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

    /**
     * The boolean getter uses the is prefix rather than get.
     */
    public boolean isSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }
}
