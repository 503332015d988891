/*
 * Maps one device to a Room row in device_entity, keyed by a byte-array id that also has its own
 * unique index.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "device_entity", indices = [Index(value = ["id"], unique = true)])
data class DeviceEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: ByteArray,
    @ColumnInfo(name = "type")
    var type: Int,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "sn")
    var sn: String,
    @ColumnInfo(name = "address")
    var address: ByteArray,
    @ColumnInfo(name = "raw_data")
    var rawData: ByteArray,
    @ColumnInfo(name = "description")
    var description: String,
    @ColumnInfo(name = "updateAt")
    var updateAt: Long,
) {
    /**
     * Compares only the contents of id, so rows that differ only in other fields are equal; the
     * data class default would compare the array fields by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceEntity

        if (!id.contentEquals(other.id)) return false

        return true
    }

    /**
     * Hashes the contents of id to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return id.contentHashCode()
    }
}
