/*
 * Room type converters that store a List<String> as JSON text through the shared Gson instance.
 */
package com.xa.kit.obstacle.database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.ralranix.agri.operation.session.util.JsonUtils
import java.lang.reflect.Type

object StringListConverters {
    @TypeConverter
    @JvmStatic
    fun stringToStringList(data: String?): List<String> {
        if (data == null) {
            return arrayListOf()
        }
        // Null, or any text lacking both "[" and "]", reads as an empty list instead of being
        // parsed, e.g. "a,b" yields [].
        return if (data.contains("[") && data.contains("]")) {
            val listType: Type = object : TypeToken<List<String?>?>() {}.type
            JsonUtils.gson.fromJson(data, listType)
        } else {
            arrayListOf()
        }
    }

    @TypeConverter
    @JvmStatic
    fun stringListToString(strings: List<String>?): String {
        // Gson writes a null list as "null", which reads back as an empty list because it has no
        // brackets.
        return JsonUtils.gson.toJson(strings)
    }
}
