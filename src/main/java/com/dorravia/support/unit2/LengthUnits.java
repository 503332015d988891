/*
 * Defines length units as shared static Unit objects whose factors give how many of each unit make
 * one metre, the standard. loadStrings replaces names and symbols with localized resources, links
 * units through next, and selects metres as current.
 */
package com.dorravia.support.unit2;

import android.content.Context;

import com.dorravia.support.unit.R;

public class LengthUnits {

    public static final String CATEGORY = "LENGTH";

    public static class ID { // 长度单位: 米, 厘米, 分米, 千米, 英尺, 码
        public static final String M = "m";
        public static final String CM = "cm";
        public static final String DM = "dm";
        public static final String KM = "km";
        public static final String FT = "ft";
        public static final String YD = "yd";
    }

    /**
     * Conversion goes through metres: KM.of(2500, M).value() is 2500 / 1 * 1.0E-3 = 2.5 km.
     */
    public static Unit M = new Unit(ID.M, "m", "m", 1, null);
    public static Unit CM = new Unit(ID.CM, "cm", "cm", 100, M);
    public static Unit DM = new Unit(ID.DM, "dm", "dm", 10, M);
    public static Unit KM = new Unit(ID.KM, "km", "km", 1.0E-3, M); //乘以
    public static Unit FT = new Unit(ID.FT, "ft", "ft", 3.28083990, M); //乘以
    public static Unit YD = new Unit(ID.YD, "yd", "yd", 1.09361330, M);//乘以

    /**
     * Stays null until loadStrings runs.
     */
    private static Unit current;

    /**
     * Mutates the shared instances, so the change is visible to every holder and repeated calls
     * redo it.
     */
    public static synchronized void loadStrings(Context context) {
        M.setName(context.getString(R.string.unit_length_m_name)).setSymbol(context.getString(R.string.unit_length_m));
        CM.setName(context.getString(R.string.unit_length_cm_name)).setSymbol(context.getString(R.string.unit_length_cm));
        DM.setName(context.getString(R.string.unit_length_dm_name)).setSymbol(context.getString(R.string.unit_length_dm));
        KM.setName(context.getString(R.string.unit_length_km_name)).setSymbol(context.getString(R.string.unit_length_km));
        FT.setName(context.getString(R.string.unit_length_ft_name)).setSymbol(context.getString(R.string.unit_length_ft));
        YD.setName(context.getString(R.string.unit_length_yd_name)).setSymbol(context.getString(R.string.unit_length_yd));

        CM.next(DM).next(M).next(KM);
        DM.next(M).next(KM);
        M.next(KM);
        current = M;
    }

}
