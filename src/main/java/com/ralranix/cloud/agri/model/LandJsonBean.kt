/*
 * Pairs a version number with a raw Gson JsonObject holding the field.
 */
package com.ralranix.cloud.agri.model

import com.google.gson.JsonObject

data class LandJsonBean(
    var version: Int = 0,
    var field: JsonObject
)
