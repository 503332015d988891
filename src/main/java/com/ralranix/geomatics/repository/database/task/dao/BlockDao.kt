/*
 * Gives Room access to the private_land table of blocks. Single rows are read or deleted by guid,
 * a contract's blocks come back as a plain list or as LiveData, and all rows can also be paged.
 * Both the key and the unique index include contract_uid, so a guid on its own can match rows
 * under several contracts.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity

@Dao
interface BlockDao {

    @Query("select * from private_land where guid = :guid")
    fun queryByGuid(guid: String?): BlockEntity?

    @Query("delete from private_land where guid = :guid")
    fun deleteByGuid(guid: String?): Int

    @Update
    fun update(land: BlockEntity)

    /**
     * If the guid and contract_uid key or the unique index already holds a matching row, nothing
     * is inserted and no error is raised; use update to change an existing block.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(land: BlockEntity)

    @Query("select * from private_land where contract_uid = :contractUid ")
    fun getLands(contractUid: String?): List<BlockEntity>

    /**
     * Room builds this paging source from every block of every contract, without any ordering.
     */
    @get:Query("select * from private_land")
    val list: DataSource.Factory<Int?, BlockEntity?>?

    @Query("select * from private_land where contract_uid = :contractUid")
    fun getAllLands(contractUid: String?): LiveData<MutableList<BlockEntity>?>?

    @Query("delete from private_land")
    fun deleteAll()

    /**
     * Each hyphen in the name becomes '0' before the names are compared as text in descending
     * order, so "B-2" sorts as "B02".
     */
    @Query("SELECT * FROM private_land where contract_uid=:contractUid order by replace(name,'-','0') desc ")
    fun getLandsByContractUid(contractUid: String?): List<BlockEntity>

    /**
     * Unlike insert, a conflicting row is deleted and replaced by the new one, so a re-fetched
     * list overwrites the stored blocks.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBlocks(land: List<BlockEntity>)

}
