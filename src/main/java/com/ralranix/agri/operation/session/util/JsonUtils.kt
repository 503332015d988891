/*
 * Parses JSON into a requested class through one shared, lazily created Gson instance.
 */
package com.ralranix.agri.operation.session.util

import android.text.TextUtils
import com.google.gson.Gson

object JsonUtils {
    val gson by lazy {
        Gson()
    }

    fun <T>jsonToBean(json: String?, clazz: Class<T>): T? {
        // Null or empty input returns null without calling Gson.
        if (TextUtils.isEmpty(json)) return null
        return gson.fromJson(json, clazz)
    }

    fun <T>jsonToBean2(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }
}
