/*
 * Parses JSON into an object of the given class with one shared, lazily created Gson; null or
 * empty input returns null.
 */
package com.ralranix.geomatics.utils

import android.text.TextUtils
import com.google.gson.Gson

/**
 * Json工具类
 */
object JsonUtils {

    val gson: Gson by lazy { Gson() }

    fun <T> jsonToBean(json: String?, clazz: Class<T>): T? {
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return gson.fromJson(json, clazz)
    }
}
