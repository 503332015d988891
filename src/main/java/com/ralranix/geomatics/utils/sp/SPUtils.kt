package com.ralranix.geomatics.utils.sp

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import java.util.HashMap

/**
 * 封装了SharedPreferences工具类
 */
class SPUtils private constructor(context: Context, spName: String) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app's uid.
     */
    private val sp: SharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    /**
     * Save a string value into preference
     *
     * @param key   the name of the preference to save
     * @param value the String value to save
     */
    fun put(key: String, value: String?) {
        // apply() writes to memory at once and to disk asynchronously, so a read right after sees
        // the value but a crash may lose it.
        sp.edit().putString(key, value).apply()
    }

    /**
     * Get a String value from preference
     *
     * @param key   the name of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the value of the preference if it exists,
     * otherwise default value
     */
    @JvmOverloads
    fun getString(key: String, defaultValue: String = ""): String {
        // The non-null assertion holds only while the stored value is non-null; storing null
        // through put() and then reading with the default can still yield null and throw here.
        return sp.getString(key, defaultValue)!!
    }

    /**
     * Save a int value into preference
     *
     * @param key   the name of the preference to save
     * @param value the int value to save
     */
    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    /**
     * Get a Int value from preference
     *
     * @param key   the name of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the value of the preference if it exists,
     * otherwise default value
     */
    @JvmOverloads
    fun getInt(key: String, defaultValue: Int = -1): Int {
        // A default of -1 cannot be told apart from a stored -1; callers that need the difference
        // should check contains() first.
        return sp.getInt(key, defaultValue)
    }

    /**
     * Save a long value into preference
     *
     * @param key   the name of the preference to save
     * @param value the long value to save
     */
    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    /**
     * Get a Long value from preference
     *
     * @param key   the name of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the value of the preference if it exists,
     * otherwise default value
     */
    @JvmOverloads
    fun getLong(key: String, defaultValue: Long = -1L): Long {
        return sp.getLong(key, defaultValue)
    }

    /**
     * Save a Float value into preference
     *
     * @param key   the name of the preference to save
     * @param value the float value to save
     */
    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    /**
     * Get a Float value from preference
     *
     * @param key   the name of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the value of the preference if it exists,
     * otherwise default value
     */
    @JvmOverloads
    fun getFloat(key: String, defaultValue: Float = -1f): Float {
        return sp.getFloat(key, defaultValue)
    }

    /**
     * Save a Boolean value into preference
     *
     * @param key   the name of the preference to save
     * @param value the boolean value to save
     */
    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * Get a boolean value from preference
     *
     * @param key   the name of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the value of the preference if it exists,
     * otherwise default value
     */
    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    /**
     * Save a String set into preference
     *
     * @param key   the key of the preference to save
     * @param values the values of the String set to save
     */
    fun put(key: String, values: Set<String>) {
        // The set handed to SharedPreferences should not be changed afterwards, since the platform
        // may keep it.
        sp.edit().putStringSet(key, values).apply()
    }

    /**
     * Get a String set value from preference
     *
     * @param key   the key of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the values of the preference if it exists,
     * otherwise default value
     */
    @JvmOverloads
    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Set<String> {
        // Callers should not modify the returned set, because the platform may hand back its own
        // internal instance.
        return sp.getStringSet(key, defaultValue)!!
    }

    /**
     * Returns a map containing a list of pairs key/value representing
     * the preferences.
     *
     * @return a map containing a list of pairs key/value representing
     * the preferences.
     */
    fun getAll(): Map<String, *> {
        // The returned map is read-only by contract; writes must go through put() or remove().
        return sp.all
    }

    /**
     * Remove the preference entry
     * @param key the key of the preference
     */
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * Checks whether the preferences contains a preference
     * @param key the key of the preference
     */
    operator fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    /**
     * Remove the all preferences entry
     */
    fun clearAll() {
        // Removes every key in this preference file, not only those written through this class.
        sp.edit().clear().apply()
    }

    companion object {
        /**
         * One SPUtils per file name, so repeated getInstance calls share the same wrapper. The
         * HashMap is not synchronized, so concurrent first calls for one name can create two
         * instances.
         */
        private val sSPMap = HashMap<String, SPUtils>()

        /**
         * Obtain SPUtils instance with context
         *
         * @param context the context of this application which won't be null
         * @return SPUtils instance
         */
        fun getInstance(context: Context): SPUtils {
            // Uses the package name plus "_preferences", the same file name Android uses for the
            // default shared preferences.
            return getInstance(context, context.packageName + "_preferences")
        }

        /**
         * Obtain SPUtils instance with context and spName
         *
         * @param context the context of this application which won't be null
         * @param spName  the file name of the SharedPreference
         * @return SPUtils instance
         */
        fun getInstance(context: Context, spName: String): SPUtils {
            var spName = spName
            // An empty name falls back to the default file rather than creating a file with an
            // empty name.
            if (TextUtils.isEmpty(spName)) {
                spName = context.packageName + "_preferences"
            }
            var spUtils = sSPMap[spName]
            if (spUtils == null) {
                // The first context passed for a name is the one the cached instance keeps; later
                // contexts are ignored.
                spUtils = SPUtils(context, spName)
                sSPMap[spName] = spUtils
            }
            return spUtils
        }
    }
}
