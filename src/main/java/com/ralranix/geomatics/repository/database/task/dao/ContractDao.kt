/*
 * Stores contract rows in private_contract. The two insert overloads handle key clashes
 * differently: the single insert keeps the stored row, and the list insert replaces it. Every
 * listing puts the most recent update_at first, whether it comes back as LiveData, a paging source
 * or a plain list.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity

@Dao
interface ContractDao {

    @Query("select * from private_contract where guid = :guid")
    fun queryByGuid(guid: String?): ContractEntity?

    @Query("select * from private_contract where id = :id")
    fun queryById(id: Long): ContractEntity?

    @Update
    fun update(contract: ContractEntity)

    /**
     * A contract whose guid or id and guid pair already exists is skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(contract: ContractEntity)

    @Query("delete from private_contract")
    fun deleteAll()

    /**
     * Room re-runs this query and emits a new list whenever private_contract changes.
     */
    @Query("select * from private_contract order by update_at desc ")
    fun getAllContracts(): LiveData<MutableList<ContractEntity>?>

    /**
     * Each conflicting stored contract is replaced in full by the incoming one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contract: List<ContractEntity>)

    @Query("select * from private_contract order by update_at desc")
    fun allContract(): DataSource.Factory<Int?, ContractEntity?>?

    @Query("select * from private_contract order by update_at desc")
    fun queryContracts(): MutableList<ContractEntity>

    /**
     * Only the contract row is removed; this query does not touch blocks or land data that carry
     * its guid.
     */
    @Query("delete from private_contract where guid = :guid")
    fun deleteByGuid(guid: String?)
}
