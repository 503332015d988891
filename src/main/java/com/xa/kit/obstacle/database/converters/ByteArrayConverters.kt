/*
 * Room type converters mapping a ByteArray column to and from a String with HexString.valueOf and
 * HexString.toBytes.
 */
package com.xa.kit.obstacle.database.converters

import androidx.room.TypeConverter
import com.ralranix.agri.operation.session.util.HexString

object ByteArrayConverters {

    @TypeConverter
    @JvmStatic
    fun stringToArray(data: String): ByteArray {
        return HexString.toBytes(data)
    }

    @TypeConverter
    @JvmStatic
    fun arrayToString(buffer: ByteArray): String {
        return HexString.valueOf(buffer)
    }
}
