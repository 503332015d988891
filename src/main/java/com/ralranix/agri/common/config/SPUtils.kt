/*
 * Wraps one named Android SharedPreferences file behind typed put and get calls, and keeps one
 * wrapper per file name in a process-wide map, so repeated getInstance calls with the same name
 * return the same object. Every write opens an editor, applies one change and commits it with
 * apply. A read right after a put in the same process therefore sees the new value while the disk
 * write may still be pending. Getters return the caller's default, or a per-type default, when the
 * key is absent.
 */
package com.ralranix.agri.common.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import java.util.Collections

/**
 * Shared preference tools
 */
class SPUtils private constructor(context: Context, spName: String) {
    /**
     * Opened once in init under the name chosen by getInstance; every read and write of this
     * wrapper goes through it.
     */
    private val sp: SharedPreferences

    /**
     * setter of String
     *
     * @param key   Name of shared preferences .
     * @param value Saved String value in shared preferences .
     */
    fun put(key: String, value: String?) {
        // Passing null as the value makes the platform remove the key, so a later getString
        // returns the default.
        sp.edit().putString(key, value).apply()
    }

    /**
     * getter of String
     *
     * @param key Name of shared preferences.
     * @return String type of preference default value is ""
     */
    @JvmOverloads
    fun getString(key: String, defaultValue: String = ""): String? {
        // Returns the stored string or defaultValue, the empty string unless given; reading a key
        // stored with another type throws ClassCastException.
        return sp.getString(key, defaultValue)
    }

    /**
     * setter of int
     *
     * @param key   Name of shared preferences.
     * @param value Saved int value in shared preferences.
     */
    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    /**
     * getter of int
     *
     * @param key Name of shared preferences.
     * @return int type of preference default value is -1
     */
    @JvmOverloads
    fun getInt(key: String, defaultValue: Int = -1): Int {
        // A missing key yields -1, so a stored -1 can only be told apart from absence with
        // contains.
        return sp.getInt(key, defaultValue)
    }

    /**
     * setter of long
     *
     * @param key   Name of shared preferences.
     * @param value Saved long value in shared preferences.
     */
    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    /**
     * getter of long
     *
     * @param key Name of shared preferences.
     * @return long type of preference default value is -1
     */
    @JvmOverloads
    fun getLong(key: String, defaultValue: Long = -1L): Long {
        return sp.getLong(key, defaultValue)
    }

    /**
     * setter of float
     *
     * @param key   Name of shared preferences.
     * @param value Saved float value in shared preferences.
     */
    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    /**
     * getter of float
     *
     * @param key Name of shared preferences.
     * @return float type of preference default value is -1
     */
    @JvmOverloads
    fun getFloat(key: String, defaultValue: Float = -1f): Float {
        return sp.getFloat(key, defaultValue)
    }

    /**
     * setter of boolean
     *
     * @param key   Name of shared preferences.
     * @param value Saved boolean value in shared preferences.
     */
    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * getter of boolean
     *
     * @param key Name of shared preferences.
     * @return boolean type of preference default value is false
     */
    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        // A missing key reads as false, the same as a stored false.
        return sp.getBoolean(key, defaultValue)
    }

    /**
     * setter of Set<String>
     *
     * @param key    Name of shared preferences.
     * @param values Saved Set<String> value in shared preferences.
     */
    fun put(key: String, values: Set<String>) {
        sp.edit().putStringSet(key, values).apply()
    }

    /**
     * getter of Set<String>
     *
     * @param key Name of shared preferences.
     * @return Set<String> type of preference default value is empty
     */
    @JvmOverloads
    fun getStringSet(key: String, defaultValue: Set<String> = Collections.emptySet()): Set<String>? {
        // Returns defaultValue, an empty immutable set unless given, when the key is absent.
        return sp.getStringSet(key, defaultValue)
    }

    /**
     * getter of all information
     *
     * @return map type of preference
     */
    val all: Map<String, *>
        get() = sp.all

    /**
     * Remove value by key
     *
     * @param key key
     */
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * Whether the key exists
     *
     * @param key key
     * @return true or false
     */
    operator fun contains(key: String): Boolean {
        // Declared as an operator so callers can write key in prefs.
        return sp.contains(key)
    }

    /**
     * Clear all data
     */
    fun clearAll() {
        // Clears only this one file; wrappers for other names cached in sSPMap keep their data.
        sp.edit().clear().apply()
    }

    companion object {
        /**
         * Keyed by preference file name; entries are never removed, so a wrapper lives for the
         * rest of the process once created.
         */
        private val sSPMap = HashMap<String, SPUtils>()
        fun getInstance(context: Context): SPUtils {
            // Uses the same default name that the other overload substitutes for an empty name, so
            // both calls share one cached instance.
            return getInstance(context, context.packageName + "_preferences")
        }

        /**
         * Initialize shared preferences tool.
         *
         * @param context Application context.
         * @return SPUtils
         */
        fun getInstance(context: Context, spName: String): SPUtils {
            // Create instance of shared preference tool.
            var spName = spName
            // An empty name falls back to the default file, so getInstance(ctx, "") and
            // getInstance(ctx) return the same object.
            if (TextUtils.isEmpty(spName)) {
                spName = context.packageName + "_preferences"
            }
            // The first call for a name creates the wrapper with its context; later calls ignore
            // their context and reuse the cached one.
            var sharedPreferenceHelper: SPUtils? = sSPMap[spName]
            if (sharedPreferenceHelper == null) {
                sharedPreferenceHelper = SPUtils(context, spName)
                sSPMap[spName] = sharedPreferenceHelper
            }
            return sharedPreferenceHelper
        }
    }

    /**
     * Constructor with parameter
     *
     * @param context Context of Application.
     * @param spName  Name of shared preferences.
     */
    init {
        // MODE_PRIVATE restricts the file to the calling app.
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }
}
