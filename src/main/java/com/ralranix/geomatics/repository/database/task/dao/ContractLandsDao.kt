/*
 * Reads private_contract as Contract objects, each holding its ContractEntity and the land data
 * rows whose contract_uid matches its guid. Every query sorts by update_at, newest first.
 * searchContract matches the text anywhere in the name or the description, and a null search term
 * makes the LIKE pattern null, so no rows match.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.ralranix.geomatics.repository.database.task.entity.Contract

@Dao
interface ContractLandsDao {


    /**
     * Returns null when no contract has this guid.
     */
    @Query("SELECT * FROM private_contract where guid=:guid")
    fun queryByGuid(guid: String?): Contract?

    @Query("select * from private_contract where id = :id")
    fun queryById(id: Long): Contract?

    @Query("SELECT * FROM private_contract where name like '%' ||:searchName || '%' or description like '%' ||:searchName || '%' order by update_at desc")
    fun searchContract(searchName: String?): MutableList<Contract>

    /**
     * A paging source for list screens that yields one Contract, with its lands, per item.
     */
    @Query("SELECT * FROM private_contract order by update_at desc")
    fun allContract(): DataSource.Factory<Int, Contract>

    /**
     * Emits again whenever the observed tables change.
     */
    @Query("SELECT * FROM private_contract order by update_at desc")
    fun getAllContracts(): LiveData<MutableList<Contract>?>
}
