package com.ralranix.agri.common.utils

import com.google.gson.Gson

/**
 * One shared Gson instance, reused instead of building a new one per call.
 */
object GsonFactory {
    val gson = Gson()
}
