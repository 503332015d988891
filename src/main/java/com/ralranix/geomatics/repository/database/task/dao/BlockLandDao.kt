/*
 * Reads the Land table into BlockLand objects. Room fills the embedded block and then loads the
 * land rows whose block_uid equals the block's guid. Both list queries filter by contract and put
 * the newest create_at first, one as LiveData and one as a paging source.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.ralranix.geomatics.repository.database.task.entity.BlockLand

@Dao
interface BlockLandDao {
    @Query("SELECT * FROM Land where guid = :guid")
    fun queryByGuid(guid: String?): BlockLand?

    @Query("SELECT * FROM Land where contract_uid=:contractUid ORDER BY create_at desc ")
    fun getAllLands(contractUid: String?): LiveData<MutableList<BlockLand>?>?

    @Query("SELECT * FROM Land where contract_uid=:contractUid ORDER BY create_at desc ")
    fun allBlockLands(contractUid: String?): DataSource.Factory<Int?, BlockLand?>?
}
