/*
 * Works with land data rows in private_land_data. Rows are found by guid, by contract_uid, or by a
 * list of guids, either once or as LiveData that updates on table changes. Writes come in three
 * forms: update changes matching rows, updateLands inserts and replaces on conflict, and the two
 * insert methods skip rows that conflict.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity

@Dao
interface LandDataDao {
    /**
     * Returns null when no row has this guid.
     */
    @Query("SELECT * FROM private_land_data where guid = :guid")
    fun queryByGuid(guid: String?): LandDataEntity?

    @Query("SELECT * FROM private_land_data where contract_uid = :guid ")
    fun queryByContractUid(guid: String?): MutableList<LandDataEntity>?

    @Query("select * from private_land_data where guid in(:guidList)")
    fun queryByUidList(guidList: List<String?>?): MutableList<LandDataEntity>?

    @Query("SELECT * FROM private_land_data where guid = :guid")
    fun queryLiveDataByGuid(guid: String): LiveData<LandDataEntity>

    /**
     * Despite the parameter name, the value is matched against contract_uid.
     */
    @Query("SELECT * FROM private_land_data where contract_uid = :guid")
    fun queryLiveDataByContractUid(guid: String): LiveData<List<LandDataEntity>>

    /**
     * Room expands guidList into one placeholder per element, and only rows in the given contract
     * match, so an empty list returns no rows.
     */
    @Query("select * from private_land_data where contract_uid = :contractUid and guid in(:guidList)")
    fun queryLiveDataByUidList(contractUid: String, guidList: List<String>): LiveData<List<LandDataEntity>>

    /**
     * Returns the number of rows deleted, which is 0 when the guid is unknown.
     */
    @Query("delete from private_land_data where guid = :guid")
    fun deleteByGuid(guid: String?): Int

    /**
     * Rows are matched by primary key; a land not yet stored is not inserted.
     */
    @Update
    fun update(land: LandDataEntity)

    /**
     * This is an insert: each conflicting stored land is deleted and the new one written, and new
     * lands are added.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateLands(land: MutableList<LandDataEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(land: LandDataEntity)

    /**
     * Lands that conflict with stored rows are skipped, and the rest are inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertLands(land: MutableList<LandDataEntity>)

    @Query("delete from private_land_data")
    fun deleteAll()
}
