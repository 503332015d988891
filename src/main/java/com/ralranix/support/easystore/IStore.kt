/*
 * Declares reads that fall back to a default and the one string write, which EasyStore implements
 * over SharedPreferences.
 */
package com.ralranix.support.easystore

/**
 * A named key-value store whose values outlive the process.
 */
interface IStore {

    fun getString(key: String, defaultValue: String): String

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun put(key: String, value: String)
}
