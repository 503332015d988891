/*
 * Holds the length unit catalogue, with metres as the base unit. init() must run before the public
 * unit fields or the default can be used. It registers the units, caches them in the fields and
 * restores the saved default. The remaining methods forward to the private UnitManager or to
 * UnitKit after null checks.
 */
package com.dorravia.support.unit;

import android.content.Context;

import java.util.List;

public class LengthUnits {

    public static final String CATEGORY = "LENGTH";

    private static UnitManager manager = new UnitManager();

    public static synchronized void init(Context ctx) {
        manager.register(new Unit(ID.M, ctx.getString(R.string.unit_length_m), ctx.getString(R.string.unit_length_m_name), 1));
        // Factors count units per metre, such as 100 cm and 0.001 km, so 2 km converts to 2 /
        // 0.001 = 2000 m.
        manager.register(new Unit(ID.CM, ctx.getString(R.string.unit_length_cm), ctx.getString(R.string.unit_length_cm_name), 100));
        manager.register(new Unit(ID.DM, ctx.getString(R.string.unit_length_dm), ctx.getString(R.string.unit_length_dm_name), 10));
        manager.register(new Unit(ID.KM, ctx.getString(R.string.unit_length_km), ctx.getString(R.string.unit_length_km_name), 0.001));
        manager.register(new Unit(ID.FT, ctx.getString(R.string.unit_length_ft), ctx.getString(R.string.unit_length_ft_name), 3.2808399));
        manager.register(new Unit(ID.YD, ctx.getString(R.string.unit_length_yd), ctx.getString(R.string.unit_length_yd_name), 1.0936133));
        CM = get(ID.CM);
        DM = get(ID.DM);
        M = get(ID.M);
        KM = get(ID.KM);
        FT = get(ID.FT);
        YD = get(ID.YD);
        // With no saved choice, the fallback is the manager's own default after registration, so
        // the default stays as it is.
        setDefault(UnitKit.loadPref(ctx, CATEGORY, getDefault().getId()));
    }


    public static class ID {
        public static final String CM = "cm"; // 厘米
        public static final String M = "m"; // 米
        public static final String DM = "dm"; // 分米
        public static final String KM = "km"; // 公里
        public static final String FT = "ft"; // 英尺
        public static final String YD = "yd"; // 码
    }

    public static Unit CM;
    public static Unit DM;
    public static Unit M;
    public static Unit KM;
    public static Unit FT;
    public static Unit YD;

    public static List<Unit> getAll() {
        return manager.getAll();
    }

    public static Unit getDefault() {
        return manager.getDefault();
    }

    /**
     * A null unit or id raises IllegalArgumentException here, while save() raises
     * NullPointerException.
     */
    public static void setDefault(Unit unit) {
        if (unit == null)
            throw new IllegalArgumentException("unitId");
        manager.setDefault(unit);
    }

    public static void setDefault(String id) {
        if (id == null)
            throw new IllegalArgumentException("unitId");
        manager.setDefault(id);
    }

    public static Unit get(String id) {
        if (id == null)
            throw new IllegalArgumentException("unitId");
        return manager.get(id);
    }

    /**
     * Writes to the LENGTH preference file; the new unit takes effect at the next init or
     * setDefault call.
     */
    public static void save(Context ctx, String unitId) {
        if (unitId == null)
            throw new NullPointerException("unitId");
        UnitKit.savePref(ctx, CATEGORY, unitId);
    }
}
