/*
 * Maintains the volume units in one shared UnitSet, with millilitres as the standard and litres at
 * factor 0.001. init builds both units from localized resources and registers millilitres first so
 * it becomes the default. It then restores any saved default through UnitProfile, so init must
 * precede the other calls. The static accessors validate their arguments and delegate to the set.
 */
package com.dorravia.support.unit2;

import android.content.Context;

import com.dorravia.support.unit.R;

import java.util.List;

public class VolumeUnits {

    public static final String CATEGORY = "VOLUME";

    public static class ID {
        public static final String L = "l";
        public static final String ML = "ml";
    }

    private static UnitSet manager = new UnitSet();

    public static Unit ML, L;

    public static synchronized void init(Context context) {
        ML = new Unit(ID.ML, context.getString(R.string.unit_volume_ml_name) , context.getString(R.string.unit_volume_ml), 1.0,null);
        L = new Unit(ID.L, context.getString(R.string.unit_volume_l_name),context.getString(R.string.unit_volume_l), 0.001,ML);

        manager.register(ML);
        manager.register(L);

        // A stored id that is not registered makes setDefault throw UnitNotExistException.
        setDefault(UnitProfile.load(context, CATEGORY, getDefault().id()));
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
     * Only persists the id; the in-memory default changes when init next loads it.
     */
    public static void save(Context context, String unitId) {
        if (unitId == null) {
            throw new NullPointerException("unitId");
        }
        UnitProfile.save(context, CATEGORY, unitId);
    }


}
