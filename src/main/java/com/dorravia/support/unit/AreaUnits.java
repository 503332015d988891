/*
 * Holds the area unit catalogue, with square metres as the base unit (scale factor 1). init() must
 * run first: it registers each unit in a private UnitManager, fills the public unit fields, which
 * stay null until then, and picks the default. That default comes from a saved preference or, when
 * none was saved, from the device locale. The other methods are null-checked wrappers around the
 * manager and UnitKit.
 */
package com.dorravia.support.unit;

import android.content.Context;

import java.util.List;
import java.util.Locale;

public class AreaUnits {

    public static final String CATEGORY = "AREA";

    private static UnitManager manager = new UnitManager();

    public static synchronized void init(Context ctx) {
        // Each factor is how many of that unit make one square metre, so 1 mu = 1 / 0.0015 ≈
        // 666.67 m² and 1 ha = 1 / 1e-4 = 10000 m².
        manager.register(new Unit(ID.M2, ctx.getString(R.string.unit_area_m2), ctx.getString(R.string.unit_area_m2_name), 1));
        manager.register(new Unit(ID.MU, ctx.getString(R.string.unit_area_mu), ctx.getString(R.string.unit_area_mu_name), 0.0015));
        manager.register(new Unit(ID.KM2, ctx.getString(R.string.unit_area_km2), ctx.getString(R.string.unit_area_km2_name), 1e-6));
        manager.register(new Unit(ID.HA, ctx.getString(R.string.unit_area_ha), ctx.getString(R.string.unit_area_ha_name), 1e-4));
        manager.register(new Unit(ID.ARE, ctx.getString(R.string.unit_area_are), ctx.getString(R.string.unit_area_are_name), 1e-2));
        manager.register(new Unit(ID.FT2, ctx.getString(R.string.unit_area_ft2), ctx.getString(R.string.unit_area_ft2_name), 10.7639104));
        manager.register(new Unit(ID.MI2, ctx.getString(R.string.unit_area_mi2), ctx.getString(R.string.unit_area_mi2_name), 3.861e-7));
        manager.register(new Unit(ID.ACRE, ctx.getString(R.string.unit_area_acre), ctx.getString(R.string.unit_area_acre_name), 0.0002471));
        M2 = get(ID.M2);
        MU = get(ID.MU);
        KM2 = get(ID.KM2);
        HA = get(ID.HA);
        ARE = get(ID.ARE);
        FT2 = get(ID.FT2);
        MI2 = get(ID.MI2);
        ACRE = get(ID.ACRE);
        // The locale-based id is only a fallback; a unit stored earlier with save() wins.
        setDefault(UnitKit.loadPref(ctx, CATEGORY, getLocaleDefaultUnitId()));
    }

    public static class ID {
        public static final String M2 = "m2"; // 平方米
        public static final String MU = "mu"; // 亩
        public static final String KM2 = "km2"; // 平方公里
        public static final String HA = "ha"; // 公顷
        public static final String ARE = "are"; // 公亩
        public static final String FT2 = "ft2"; // 平方英尺
        public static final String MI2 = "mi2"; // 平方英里
        public static final String ACRE = "acre"; // 英亩
    }

    public static Unit M2;
    public static Unit MU;
    public static Unit KM2;
    public static Unit HA;
    public static Unit ARE;
    public static Unit FT2;
    public static Unit MI2;
    public static Unit ACRE;

    public static Unit getDefault() {
        return manager.getDefault();
    }

    /**
     * A null unit is rejected with IllegalArgumentException before it reaches the manager.
     */
    public static void setDefault(Unit unit) {
        if (unit == null)
            throw new IllegalArgumentException("unitId");
        manager.setDefault(unit);
    }

    public static void setDefault(String unitId) {
        if (unitId == null)
            throw new IllegalArgumentException("unitId");
        manager.setDefault(unitId);
    }

    public static Unit get(String id) {
        if (id == null)
            throw new IllegalArgumentException("unitId");
        return manager.get(id);
    }

    public static List<Unit> getAll() {
        return manager.getAll();
    }

    /**
     * Only persists the choice; the current default changes when setDefault is called or at the
     * next init.
     */
    public static void save(Context ctx, String unitId) {
        if (unitId == null)
            throw new NullPointerException("unitId");
        UnitKit.savePref(ctx, CATEGORY, unitId);
    }

    /**
     * Maps the device locale to a preferred unit: zh_CN gets mu, and Japanese, Korean and English
     * get hectares. Any other locale, including Chinese outside CN, falls through to the manager's
     * current default.
     */
    private static String getLocaleDefaultUnitId() {
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        String country = loc.getCountry();
        if (lang.equals("zh")) {
            if (country.equals("CN")) {
                return ID.MU;
            }
        } else if (lang.equals("ja")) {
            return ID.HA;
        } else if (lang.equals("ko")) {
            return ID.HA;
        } else if (lang.equals("en")) {
            return ID.HA;
        }
        // If the manager holds no default yet, getId() throws NullPointerException here during
        // init.
        return getDefault().getId();
    }
}
