/*
 * Room type converters that turn a List<String> into Gson JSON text and back, e.g.
 * ["a.jpg","b.jpg"] to and from that two-item list.
 */
package com.ralranix.deviceactivation.network.bean

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListStringConverters {

    @TypeConverter
    fun stringToObject(value: String): List<String> {
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun objectToString(list: List<String>): String {
        val gson = Gson()
        return gson.toJson(list)
    }
}
