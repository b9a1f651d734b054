/*
 * Turns a stream of speed, distance and altitude readings from one activity into calories, percent
 * ground slope and climb or descent steps. Each instance keeps the previous distance, the previous
 * altitude and a window of recent distance/altitude samples between calls, so readings must arrive
 * in order of increasing distance. The first call to speedToCalories and the first to
 * altitudeChange only record a baseline and return 0. clearGroundSlope resets both baselines and
 * the sample window. altitudeChange takes a slope, such as the one groundSlopeCalc returns, to
 * decide whether a rise or a fall counts.
 */
package com.belnolix.fitblekit.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 运动数据的 卡路里处理  坡度处理
 */
public class FBKToolSport {

    /**
     * Samples are maps with keys "distance" and "altitude", oldest first; groundSlopeCalc trims
     * the list from the front.
     */
    List<Map<String,Double>> m_slopeSampleArray = new ArrayList<>();
    /**
     * True until the first speedToCalories call after construction or clearGroundSlope; that call
     * only stores the baseline distance.
     */
    boolean m_isDistanceStart;
    boolean m_isAltitudeStart;
    double m_beforeDistance;
    double weight = 60.0;   //使用者体重
    double betDistance = 50.0;   //处理坡度所需的距离
    double m_beforeAltitude;

    public FBKToolSport() {
        clearGroundSlope();
    }

    /**数据对象清理*/
    public void clearGroundSlope(){
        this.m_isDistanceStart = true;
        this.m_isAltitudeStart = true;
        this.m_beforeAltitude = 0;
        this.m_beforeDistance = 0;
        this.m_slopeSampleArray.clear();
    }

    /**
     通过实时的速度与距离 判断卡路里
     @param speed 速度 单位m/s
     @param distance 当前距离 单位m
     @return 返回实时卡路里
     */
    public double speedToCalories(double speed,double distance){
        // Converts m/s to km/h, the unit the coefficient bands below use.
        speed = speed*3.6;
        if (m_isDistanceStart){
            m_isDistanceStart = false;
            this.m_beforeDistance = distance;
            return 0;
        }
        double k = 0.6142;
        // k rises linearly from 0 at 0 km/h to 0.25 at 10 km/h and toward 0.5 at 40 km/h, then
        // falls from 0.49 to 0.28 at 70 km/h and stays at 0.28 above that. At 5 m/s (18 km/h), k
        // is 0.25+8*0.25/30 ≈ 0.317.
        if (speed <= 10){
            k = (speed*0.25/10);
        }else if (speed <= 40){
            k = 0.25 + ((speed-10)*0.25/30);
        }else if (speed <= 70){
            k = 0.49 - ((speed-40)*(0.49-0.28)/30);
        }else {
            k = 0.28;
        }
        // Calories scale with weight and with the distance covered since the last call, in
        // kilometres: k 0.317, weight 60 and 100 m give about 1.9.
        double calorieNo = k*this.weight*(distance - m_beforeDistance)/1000;
        this.m_beforeDistance = distance;
        return calorieNo;
    }

    /**
     根据距离与海拔计算实时坡度
     @param distance 当前距离
     @param altitude 当前海拔
     @return 返回实时斜率
     */
    public double groundSlopeCalc(double distance,double altitude){
        Map<String,Double> nowMap = new HashMap<>();
        nowMap.put("distance",distance);
        nowMap.put("altitude",altitude);
        double slope = 0.0;
        int chooseRow = -1;
        // Scans from newest to oldest for the most recent sample at least betDistance behind the
        // current distance, so the span used is the shortest one that still reaches betDistance.
        for (int i = this.m_slopeSampleArray.size()-1;i>=0;i--){
            Map<String,Double> listMap = this.m_slopeSampleArray.get(i);
            double listDistance = listMap.get("distance");
            if (distance-listDistance >= betDistance){
                chooseRow = i;
                break;
            }
        }
        if (chooseRow != -1){
            Map<String,Double> listMap = this.m_slopeSampleArray.get(chooseRow);
            double listDistance = listMap.get("distance");
            double listAltitude = listMap.get("altitude");
            double diffDistance = distance-listDistance;
            double diffAlt = altitude-listAltitude;
            // Percent grade, capped above at 13 but not below: a rise of 3 over a span of 60 gives
            // 5.
            slope = (diffAlt/diffDistance)*100;
            if (slope > 13){
                slope = 13;
            }
            // Dropping every sample before chooseRow makes the chosen sample index 0, which bounds
            // the window while keeping the newer samples for later spans.
            for (int i=0;i<chooseRow;i++){
                this.m_slopeSampleArray.remove(0);
            }
        }
        // The current reading is always stored, even when no slope could be computed and 0 is
        // returned.
        this.m_slopeSampleArray.add(nowMap);
        return slope;
    }

    /**
     根据最新的海拔与斜率，计算总的爬升/下降高度
     @param altitude 当前海拔数据
     @param slope 斜率
     @return 返回转换结果
     */
    public double altitudeChange(double altitude,double  slope){
        if (this.m_isAltitudeStart){
            this.m_isAltitudeStart = false;
            this.m_beforeAltitude = altitude;
            return 0;
        }
        double beforeAltitude = this.m_beforeAltitude;
        // The baseline moves to every reading, including readings whose change is discarded.
        this.m_beforeAltitude = altitude;
        // A rise counts only when slope is at least 0, and a fall (returned as a negative number)
        // counts only when slope is negative. A move against the slope's sign, or any step larger
        // than 100, returns 0.
        if (slope >= 0){
            if (altitude - beforeAltitude >= 0){
                double myAltitude = altitude - beforeAltitude;
                if (Math.abs(myAltitude) > 100){
                    return 0;
                }
                return myAltitude;
            }else {
                return 0;
            }
        }else {
            if (altitude - beforeAltitude < 0){
                double myAltitude = altitude - beforeAltitude;
                if (Math.abs(myAltitude) > 100){
                    return 0;
                }
                return myAltitude;
            }else {
                return 0;
            }
        }
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBetDistance() {
        return betDistance;
    }

    public void setBetDistance(double betDistance) {
        this.betDistance = betDistance;
    }
}
