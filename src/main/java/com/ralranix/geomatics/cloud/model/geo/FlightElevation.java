/*
 * Holds an elevation check result for a flight area as three mutable values, each with its own
 * getter and setter, and toString prints all three. The boolean accessors are isIsSafe and
 * setIsSafe, built from the field name isSafe, so callers must use those names rather than isSafe
 * and setSafe.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * new box 航线相关结果
 */
public class FlightElevation {

    /**
     * isSafe : true
     * maxHeight : 100
     * takeOffPointAltitude : 130.4
     */

    private boolean isSafe; // 当前飞行区域是否安全
    private double maxHeight; // 最不安全点相对起飞点高度
    private double takeOffPointAltitude; // 起飞点高度

    public boolean isIsSafe() {
        return isSafe;
    }

    public void setIsSafe(boolean isSafe) {
        this.isSafe = isSafe;
    }

    public double getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(double maxHeight) {
        this.maxHeight = maxHeight;
    }

    public double getTakeOffPointAltitude() {
        return takeOffPointAltitude;
    }

    public void setTakeOffPointAltitude(double takeOffPointAltitude) {
        this.takeOffPointAltitude = takeOffPointAltitude;
    }

    @Override public String toString() {
        return "FlightElevation{" +
                "isSafe=" + isSafe +
                ", maxHeight=" + maxHeight +
                ", takeOffPointAltitude=" + takeOffPointAltitude +
                '}';
    }
}
