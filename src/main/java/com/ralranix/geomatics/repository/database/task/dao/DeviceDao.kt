/*
 * Stores paired devices in device_entity and returns them ordered by id. add uses Room's default
 * abort on conflict, while saveDevice ignores a duplicate.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.geomatics.repository.database.task.entity.DeviceEntity

@Dao
interface DeviceDao {

    @Query("SELECT * FROM device_entity  ORDER BY id")
    fun getPairedDevice(): List<DeviceEntity?>?

    @Insert
    fun add(device: DeviceEntity)

    /**
     * An already stored device is left unchanged, so repeated saves are harmless.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun saveDevice(device: DeviceEntity)

    @Delete
    fun deleteDevice(device: DeviceEntity)

    /**
     * The id is compared as a blob, so the bytes must match the stored value exactly.
     */
    @Query("delete from device_entity where id = :id")
    fun deleteById(id: ByteArray?)
}
