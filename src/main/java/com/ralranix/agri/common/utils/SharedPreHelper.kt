/*
 * Wraps one private SharedPreferences file with typed setters and getters. Each setter opens its
 * own editor and calls apply(), which updates the in-memory copy at once and writes to disk in the
 * background, so a read right after a set returns the new value. Getters without a default fall
 * back to false, "", 0 or 0f. Reading a key with a getter of a different type than it was stored
 * with throws ClassCastException.
 */
package com.ralranix.agri.common.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreHelper(context: Context) {

    companion object {
        /**
         * Every helper instance shares this file name, so renaming it loses access to values
         * already stored.
         */
        private const val FILE = "shared_user"
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app, and every helper built from any
     * Context reads the same file.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun clearAll() {
        // Removes every key in the file, including keys written elsewhere under the same file
        // name.
        sharedPreferences.edit().clear().apply()
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    fun setBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    fun setString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String {
        // The Elvis operator turns the platform's nullable result into a non-null String, so
        // callers never see null.
        return sharedPreferences.getString(key, "") ?: ""
    }

    /**
     * Unlike the one-argument overload, this passes the platform's nullable result through
     * unchanged.
     */
    fun getString(key: String, defValue: String): String? {
        return sharedPreferences.getString(key, defValue)
    }

    fun setInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    //long
    fun setLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    //float
    fun setFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    fun getFloat(key: String): Float {
        return sharedPreferences.getFloat(key, 0f)
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return sharedPreferences.getFloat(key, defaultValue)
    }
}
