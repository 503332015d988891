/*
 * Persists a chosen unit id per category in Android SharedPreferences, using one private
 * preferences file per category named by the prefix plus the category, such as pref_unit_AREA.
 * Saving sets a custom flag alongside the id, and load trusts the stored id only when that flag is
 * set. clear empties the category's file. Every method rejects null arguments with
 * NullPointerException.
 */
package com.dorravia.support.unit2;

import android.content.Context;
import android.content.SharedPreferences;

public class UnitProfile {

    private static final String SP_PREFIX = "pref_unit_";

    private static final String SP_KEY_DEFAULT = "default";

    private static final String SP_KEY_CUSTOM = "custom";

    public static void save(Context context,final String category, final String unitId) {
        if (context == null) {
            throw new NullPointerException("No Context");
        }
        if (category == null) {
            throw new NullPointerException("No Category");
        }
        if (unitId == null) {
            throw new NullPointerException("No Unit Id");
        }
        // apply updates memory at once and writes to disk in the background, so a following load
        // already sees the new id.
        context.getSharedPreferences(SP_PREFIX + category, Context.MODE_PRIVATE).edit()
                .putString(SP_KEY_DEFAULT, unitId)
                .putBoolean(SP_KEY_CUSTOM, true)
                .apply();
    }

    public static String load(Context context,final String category,final String defaultUnitId) {
        if (context == null) {
            throw new NullPointerException("No Context");
        }
        if (category == null) {
            throw new NullPointerException("No Category");
        }
        if (defaultUnitId == null) {
            throw new NullPointerException("No Default Unit Id");
        }
        SharedPreferences sp = context.getSharedPreferences(SP_PREFIX + category, Context.MODE_PRIVATE);

        // Without the custom flag, for example after clear or before any save, the caller's
        // fallback id is returned.
        return sp.getBoolean(SP_KEY_CUSTOM,false) ? sp.getString(SP_KEY_DEFAULT,defaultUnitId) : defaultUnitId;
    }

    public static void clear(Context context,final String category){
        if (context == null) {
            throw new NullPointerException("No Context");
        }
        if (category == null) {
            throw new NullPointerException("No Category");
        }
        context.getSharedPreferences(SP_PREFIX + category, Context.MODE_PRIVATE).edit().clear().apply();
    }

}
