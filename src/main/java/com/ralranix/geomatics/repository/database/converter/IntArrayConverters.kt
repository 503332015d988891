/*
 * Lets Room store IntArray columns as Gson JSON text and read them back.
 */
package com.ralranix.geomatics.repository.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object IntArrayConverters {

    @JvmStatic
    @TypeConverter
    fun stringToArray(data: String?): IntArray {
        // Null, or text missing either bracket, becomes an empty array instead of reaching Gson,
        // so a stored value such as 12 reads as intArrayOf().
        return if (data == null) {
            intArrayOf()
        } else if (!data.contains("[") || !data.contains("]")) {
            intArrayOf()
        } else {
            val listType = object : TypeToken<IntArray>() {}.type
            Gson().fromJson(data, listType)
        }
    }

    @JvmStatic
    @TypeConverter
    fun arrayToString(strings: IntArray?): String {
        return Gson().toJson(strings)
    }
}
