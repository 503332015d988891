/*
 * Holds a process-wide volume registry of millilitres and litres, with static lookups and default
 * selection over one shared UnitManager. init registers both units with localized strings, fills
 * the ML and L fields, then restores the saved default. The other methods therefore give useful
 * results only after init.
 */
package com.dorravia.support.unit;

import android.content.Context;

import java.util.List;

public class VolumeUnits {

    public static final String CATEGORY = "VOLUME";

    public static class ID {
        public static final String L = "l";
        public static final String ML = "ml";
    }

    private static UnitManager manager = new UnitManager();

    public static Unit ML, L;

    public static synchronized void init(Context context) {
        manager.register(new Unit(ID.ML, context.getString(R.string.unit_volume_ml), context.getString(R.string.unit_volume_ml_name), 1.0));
        manager.register(new Unit(ID.L, context.getString(R.string.unit_volume_l), context.getString(R.string.unit_volume_l_name), 0.001));

        ML = get(ID.ML);
        L = get(ID.L);

        // Passes the millilitre id, the first registered default, as the fallback. A returned id
        // that is not registered makes setDefault throw UnitNotExistException.
        setDefault(UnitKit.loadPref(context, CATEGORY, getDefault().getId()));
    }

    public static List<Unit> getAll() {
        return manager.getAll();
    }

    public static Unit getDefault() {
        return manager.getDefault();
    }

    public static void setDefault(String unitId) {
        if (unitId == null) {
            throw new IllegalArgumentException("unitId");
        }
        manager.setDefault(unitId);
    }

    public static void setDefault(Unit defaultUnit) {
        if (defaultUnit == null) {
            throw new IllegalArgumentException("defaultUnit");
        }
        manager.setDefault(defaultUnit);
    }

    public static Unit get(String unitId) {
        if (unitId == null) {
            throw new IllegalArgumentException("unitId");
        }
        return manager.get(unitId);
    }

    /**
     * Only writes the preference; the in-memory default changes on the next init, not now.
     */
    public static void save(Context context, String unitId) {
        if (unitId == null) {
            throw new NullPointerException("unitId");
        }
        UnitKit.savePref(context, CATEGORY, unitId);
    }


}
