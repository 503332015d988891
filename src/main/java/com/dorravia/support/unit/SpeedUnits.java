/*
 * Keeps the speed unit catalogue, with metres per second as the base unit. init() registers the
 * units, fills the public fields and restores the saved default, so it must come before any other
 * use.
 */
package com.dorravia.support.unit;

import android.content.Context;

import java.util.List;

public class SpeedUnits {
    public static final String CATEGORY = "SPEED";

    private static UnitManager manager = new UnitManager();

    public static synchronized void init(Context ctx) {
        manager.register(new Unit(ID.MPS, ctx.getString(R.string.unit_speed_mps), ctx.getString(R.string.unit_speed_mps_name), 1));
        // There are 3.6 km/h per m/s, so 10 m/s converts to 10 / 1 * 3.6 = 36 km/h.
        manager.register(new Unit(ID.KMPH, ctx.getString(R.string.unit_speed_kmph), ctx.getString(R.string.unit_speed_kmph_name), 3.6));
        MPS = get(ID.MPS);
        KMPH = get(ID.KMPH);
        // A default saved earlier with save() replaces the manager's default; otherwise the
        // current default id is set again.
        setDefault(UnitKit.loadPref(ctx, CATEGORY, getDefault().getId()));
    }

    public static class ID {
        public static final String MPS = "mps"; // 米/秒

        public static final String KMPH = "kmph"; // 千米/小时
    }

    public static Unit MPS;
    public static Unit KMPH;

    public static List<Unit> getAll() {
        return manager.getAll();
    }

    public static Unit getDefault() {
        return manager.getDefault();
    }

    public static void setDefault(Unit defaultUnit) {
        if (defaultUnit == null)
            throw new IllegalArgumentException("defaultUnit");
        manager.setDefault(defaultUnit);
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
     * Only stores the id under the SPEED category; the in-memory default is not changed.
     */
    public static void save(Context ctx, String unitId) {
        if (unitId == null)
            throw new NullPointerException("unitId");
        UnitKit.savePref(ctx, CATEGORY, unitId);
    }
}
