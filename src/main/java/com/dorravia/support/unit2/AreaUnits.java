/*
 * Defines the area units as shared static Unit objects, each with a factor giving how many of that
 * unit make one square metre, the standard. loadStrings swaps in localized names and symbols from
 * resources, and current holds the selected unit. save persists a unit id under the AREA category
 * through UnitProfile.
 */
package com.dorravia.support.unit2;

import android.content.Context;

import com.dorravia.support.unit.R;

public class AreaUnits {

    public static final String CATEGORY = "AREA";

    public static class ID {
        public static final String M2 = "m2";
        public static final String MU = "mu";
        public static final String KM2 = "km2";
        public static final String HA = "ha";
        public static final String ARE = "are";
        public static final String FT2 = "ft2";
        public static final String MI2 = "mi2";
        public static final String ACRE = "acre";
    }

    /**
     * Conversions go through square metres: M2.of(1, HA).value() is 1 / 1.0E-4 * 1 = 10000, and
     * MU.of(1000, M2).value() is 1000 / 1 * 0.0015 = 1.5.
     */
    public static Unit M2 = new Unit(ID.M2, "m²", "m²", 1, null);
    public static Unit MU = new Unit(ID.MU, "MU", "MU", 0.0015, M2);
    public static Unit KM2 = new Unit(ID.KM2, "km²", "km²", 1.0E-6, M2);
    public static Unit HA = new Unit(ID.HA, "ha", "ha", 1.0E-4, M2);
    public static Unit ARE = new Unit(ID.ARE, "are", "are", 0.01, M2);
    public static Unit FT2 = new Unit(ID.FT2, "ft²", "ft²", 10.7639104, M2);
    public static Unit MI2 = new Unit(ID.MI2, "mi²", "mi²", 3.861e-7, M2);
    public static Unit ACRE = new Unit(ID.ACRE, "acre", "acre", 2.471e-4, M2);

    private static Unit current = M2;

    /**
     * Mutates the shared instances in place, so every holder of these references sees the
     * localized text. Until it runs, names and symbols are the built-in literals.
     */
    public static synchronized void loadStrings(Context context) {
        M2.setName(context.getString(R.string.unit_area_m2_name)).setSymbol(context.getString(R.string.unit_area_m2));
        MU.setName(context.getString(R.string.unit_area_mu_name)).setSymbol(context.getString(R.string.unit_area_mu));
        KM2.setName(context.getString(R.string.unit_area_km2_name)).setSymbol(context.getString(R.string.unit_area_km2));
        HA.setName(context.getString(R.string.unit_area_ha_name)).setSymbol(context.getString(R.string.unit_area_ha));
        ARE.setName(context.getString(R.string.unit_area_are_name)).setSymbol(context.getString(R.string.unit_area_are));
        FT2.setName(context.getString(R.string.unit_area_ft2_name)).setSymbol(context.getString(R.string.unit_area_ft2));
        MI2.setName(context.getString(R.string.unit_area_mi2_name)).setSymbol(context.getString(R.string.unit_area_mi2));
        ACRE.setName(context.getString(R.string.unit_area_acre_name)).setSymbol(context.getString(R.string.unit_area_acre));
    }

    /**
     * Checks the id before delegating so the error names the parameter; the current selection is
     * not changed.
     */
    public static void save(Context context, String unitId) {
        if (unitId == null) {
            throw new NullPointerException("unitId");
        }
        UnitProfile.save(context, CATEGORY, unitId);
    }

    public static Unit current() {
        return current;
    }

    /**
     * A null argument is ignored and keeps the previous selection.
     */
    public static void current(Unit unit) {
        if (unit == null) {
            return;
        }
        current = unit;
    }


}
