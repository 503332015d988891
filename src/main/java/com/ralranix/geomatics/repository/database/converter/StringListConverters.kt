/*
 * Lets Room store MutableList<String> columns as Gson JSON text, for example ["a","b"], and read
 * them back.
 */
package com.ralranix.geomatics.repository.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object StringListConverters {

    @JvmStatic
    @TypeConverter
    fun stringToStringList(data: String?): MutableList<String> {
        // Null, or text missing either bracket, yields a new empty list, so only bracketed JSON is
        // handed to Gson.
        return if (data == null) {
            mutableListOf()
        } else if (!data.contains("[") || !data.contains("]")) {
            mutableListOf()
        } else {
            val listType = object : TypeToken<List<String>>() {}.type
            Gson().fromJson(data, listType)
        }
    }

    @JvmStatic
    @TypeConverter
    fun stringListToString(strings: MutableList<String>?): String {
        return Gson().toJson(strings)
    }
}
