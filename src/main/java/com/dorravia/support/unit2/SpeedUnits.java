/*
 * Defines speed units as shared static Unit objects with metres per second as the standard, and
 * localizes their names and symbols in loadStrings.
 */
package com.dorravia.support.unit2;

import android.content.Context;

import com.dorravia.support.unit.R;

public class SpeedUnits {

    public static final String CATEGORY = "SPEED";

    public static class ID {
        public static final String KMPH = "kmph"; //km/h
        public static final String MPS = "mps";  //m/s
        public static final String MPH = "mph";

    }

    public static Unit MPS = new Unit(ID.MPS, "mps", "m/s", 1, null);
    /**
     * The factor is km/h per m/s: KMPH.of(10, MPS).value() is 10 / 1 * 3.6 = 36.
     */
    public static Unit KMPH = new Unit(ID.KMPH, "kmph", "km/h", 3.6, MPS);
    /**
     * 1 mph is exactly 0.44704 m/s, so the MPH factor is 1 / 0.44704 (about 2.237).
     */
    public static Unit MPH = new Unit(ID.MPH, "mph", "mph", 1 / 0.44704, MPS);

    private static Unit current = MPS;

    /**
     * Replaces text on the shared instances in place; factors are untouched.
     */
    public static synchronized void loadStrings(Context context) {
        MPS.setName(context.getString(R.string.unit_speed_mps_name)).setSymbol(context.getString(R.string.unit_speed_mps));
        KMPH.setName(context.getString(R.string.unit_speed_kmph_name)).setSymbol(context.getString(R.string.unit_speed_kmph));
        MPH.setName(context.getString(R.string.unit_speed_mph_name)).setSymbol(context.getString(R.string.unit_speed_mph));
    }

}
