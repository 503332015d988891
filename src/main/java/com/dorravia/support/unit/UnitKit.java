/*
 * Persists the chosen default unit for each category in a private SharedPreferences file named
 * pref_unit_ plus the category, such as pref_unit_AREA.
 */
package com.dorravia.support.unit;

import android.content.Context;
import android.content.SharedPreferences;

public class UnitKit {

    private static final String SP_PREFIX = "pref_unit_";


    private static final String SP_KEY_DEFAULT = "default";
    /**
     * Marks that a choice was saved; loadPref ignores the stored id unless this is true.
     */
    private static final String SP_KEY_CUSTOM = "custom";

    /**
     * All arguments are required, and a null throws NullPointerException before any preferences
     * are opened.
     */
    public static void savePref(Context ctx, String category, String unitId) {
        if (ctx == null)
            throw new NullPointerException("No Context");
        if (category == null)
            throw new NullPointerException("No Category");
        if (unitId == null)
            throw new NullPointerException("No Unit Id");
        SharedPreferences pref = ctx.getSharedPreferences(SP_PREFIX + category, Context.MODE_PRIVATE);
        // apply() writes asynchronously, but later reads in the same process already see the new
        // values.
        pref.edit()
                .putString(SP_KEY_DEFAULT, unitId)
                .putBoolean(SP_KEY_CUSTOM, true)
                .apply();
    }

    public static String loadPref(Context ctx, String category, String defaultUnitId) {
        if (ctx == null)
            throw new NullPointerException("No Context");
        if (category == null)
            throw new NullPointerException("No Category");
        if (defaultUnitId == null)
            throw new NullPointerException("No Default Unit Id");
        SharedPreferences pref = ctx.getSharedPreferences(SP_PREFIX + category, Context.MODE_PRIVATE);
        // Without the custom flag, the caller's fallback is returned even if a default key exists.
        if (pref.getBoolean(SP_KEY_CUSTOM, false)) {
            return pref.getString(SP_KEY_DEFAULT, defaultUnitId);
        }
        return defaultUnitId;
    }

    public static void resetPref(Context ctx, String category) {
        if (ctx == null)
            throw new NullPointerException("No Context");
        if (category == null)
            throw new NullPointerException("No Category");
        SharedPreferences pref = ctx.getSharedPreferences(SP_PREFIX + category, Context.MODE_PRIVATE);
        // Clearing both keys makes the next loadPref return the caller's fallback.
        pref.edit()
                .clear()
                .apply();
    }
}
