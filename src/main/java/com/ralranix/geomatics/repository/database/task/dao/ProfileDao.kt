/*
 * Keeps key-value profile entries, each addressed by an object name, an object id and a key. Reads
 * return one entry or all entries of an object. Writes go through insertOrReplace, and delete
 * removes one entry.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.geomatics.repository.database.task.entity.ProfileEntity

@Dao
interface ProfileDao {

    /**
     * Returns null when no entry matches all three values.
     */
    @Query("select * from profile where object_name = :objectName and object_id = :objectId and key = :key")
    fun query(objectName: String, objectId: String, key: String): ProfileEntity?

    @Query("select * from profile where object_name = :objectName and object_id = :objectId")
    fun query(objectName: String, objectId: String): MutableList<ProfileEntity>

    /**
     * Returns the row id of the written row, and a row that clashes on a unique constraint is
     * replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(profile: ProfileEntity): Long

    /**
     * Returns how many rows were removed, 0 when the entry did not exist.
     */
    @Query("delete from profile where object_name = :objectName and object_id = :objectId and key = :key")
    fun delete(objectName: String, objectId: String, key: String): Int

    @Query("delete from profile")
    fun deleteAll()
}
