/*
 * Backs IStore with Android SharedPreferences. get opens the named file in private mode through
 * the application context and wraps it, and every read and write goes straight to that preferences
 * object.
 */
package com.ralranix.support.easystore

import android.content.Context
import android.content.SharedPreferences

/**
 * IStore kept in the private SharedPreferences file of the given name.
 */
class EasyStore private constructor(private val preferences: SharedPreferences) : IStore {

    override fun getString(key: String, defaultValue: String): String {
        // getString is nullable in the platform API; the elvis keeps this method non-null by
        // falling back to defaultValue.
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    /**
     * Written with apply(), so the call does not wait for the disk.
     */
    override fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun get(context: Context, name: String): IStore {
            // The application context is used so that no Activity is held; each call builds a new
            // wrapper.
            return EasyStore(context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE))
        }
    }
}
