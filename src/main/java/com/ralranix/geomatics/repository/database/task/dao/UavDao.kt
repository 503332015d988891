/*
 * Holds the UAV list in private_uav, which is read in full, cleared, bulk inserted, or renamed by
 * serial number.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.geomatics.repository.database.task.entity.UavEntity

@Dao
interface UavDao {


    @Query("delete from private_uav")
    fun deleteAll()

    @Query("select * from private_uav")
    fun getAll(): List<UavEntity>

    /**
     * With FAIL, a conflicting row makes the insert throw instead of skipping or replacing the
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insertAll(entities: MutableList<UavEntity>)

    /**
     * Changes only the name of rows whose sn matches, and does nothing when none does.
     */
    @Query("update private_uav set name = :newName where sn = :sn")
    fun reName(sn: String, newName: String)


}
