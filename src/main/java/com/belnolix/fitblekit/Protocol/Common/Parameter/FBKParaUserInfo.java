/*
 * Carries the user profile that FBKCommandList.setUserInfo sends. Weight goes out in tenths of a
 * kilogram in two bytes and stepGoal in three bytes; age, height, stepSize and gender take one
 * byte each, so values must fit those widths.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：用户信息
 */
public class FBKParaUserInfo {
    /**
     * The weight is multiplied by ten and rounded when sent, so 72.5 travels as 725.
     */
    private double weight;//体重 kg
    private int age;//年龄
    private int height;//身高 cm
    private int stepSize;//步长 cm
    /**
     * The gender is sent unchanged as one byte.
     */
    private int gender;//性别
    private int stepGoal;//目标步数

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStepSize() {
        return stepSize;
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getStepGoal() {
        return stepGoal;
    }

    public void setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
    }
}
