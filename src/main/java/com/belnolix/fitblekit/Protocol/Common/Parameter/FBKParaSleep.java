/*
 * Holds two rest windows, one for ordinary days and one for weekends, each as a start and an end
 * hour and minute in separate int fields. The accessors store and return values without range
 * checks, and nothing compares a start with its end. A window running past midnight, such as 22:30
 * to 07:00, is therefore stored as given. All fields start at 0.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：休息时间
 */
public class FBKParaSleep {
    /**
     * An ordinary-day window of 23:00 to 06:30 is set as normalStartHour 23, normalStartMinute 0,
     * normalEndHour 6 and normalEndMinute 30.
     */
    private int normalStartHour;//平常休息开始时
    private int normalStartMinute;//平常休息开始分
    private int normalEndHour;//平常休息结束时
    private int normalEndMinute;//平常休息结束分

    /**
     * The weekend fields mirror the ordinary ones and are set independently; setting one window
     * never changes the other.
     */
    private int weekendStartHour;//周末休息开始时
    private int weekendStartMinute;//周末休息开始分
    private int weekendEndHour;//周末休息结束时
    private int weekendEndMinute;//周末休息结束分

    public int getNormalStartHour() {
        return normalStartHour;
    }

    public void setNormalStartHour(int normalStartHour) {
        this.normalStartHour = normalStartHour;
    }

    public int getNormalStartMinute() {
        return normalStartMinute;
    }

    public void setNormalStartMinute(int normalStartMinute) {
        this.normalStartMinute = normalStartMinute;
    }

    public int getNormalEndHour() {
        return normalEndHour;
    }

    public void setNormalEndHour(int normalEndHour) {
        this.normalEndHour = normalEndHour;
    }

    public int getNormalEndMinute() {
        return normalEndMinute;
    }

    public void setNormalEndMinute(int normalEndMinute) {
        this.normalEndMinute = normalEndMinute;
    }

    public int getWeekendStartHour() {
        return weekendStartHour;
    }

    public void setWeekendStartHour(int weekendStartHour) {
        this.weekendStartHour = weekendStartHour;
    }

    public int getWeekendStartMinute() {
        return weekendStartMinute;
    }

    public void setWeekendStartMinute(int weekendStartMinute) {
        this.weekendStartMinute = weekendStartMinute;
    }

    public int getWeekendEndHour() {
        return weekendEndHour;
    }

    public void setWeekendEndHour(int weekendEndHour) {
        this.weekendEndHour = weekendEndHour;
    }

    public int getWeekendEndMinute() {
        return weekendEndMinute;
    }

    public void setWeekendEndMinute(int weekendEndMinute) {
        this.weekendEndMinute = weekendEndMinute;
    }
}
