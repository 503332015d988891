/*
 * Turns battery readings into display strings. Current, state of charge, voltage and temperature
 * go through FloatFormat.f1 and then get a unit suffix. Capacity is printed as a whole number
 * followed by mAh.
 */
package com.ralranix.geomatics.survey.utils;

import com.ralranix.agri.common.utils.FloatFormat;

public final class BatteryContentHelper extends BaseContentHelper {

    public static String formatCurrent(double i) {
        return FloatFormat.f1(i) + "A";
    }

    public static String formatSOC(double c) {
        return FloatFormat.f1(c) + "%";
    }

    public static String formatVoltage(double u) {
        return FloatFormat.f1(u) + "V";
    }

    public static String formatCapacity(long capacity) {
        return capacity + "mAh";
    }

    public static String formatTemperature(double temperature) {
        return FloatFormat.f1(temperature) + "℃";
    }
}
