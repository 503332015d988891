/*
 * Room DAO for the data_authorization table, offering inserts that replace conflicting rows, a
 * paged factory, a one-shot list, an observable LiveData list and a delete of every row.
 */
package com.ralranix.geomatics.repository.database.data.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ralranix.geomatics.repository.database.data.entiry.AuthorizationEntity

@Dao
interface AuthorizationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: AuthorizationEntity)

    /**
     * The whole list goes in one call, and a row whose key matches an existing one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contract: List<AuthorizationEntity>)

    /**
     * Paged source for list screens, in the order SQLite returns the rows.
     */
    @Query("SELECT * FROM data_authorization")
    fun allTask(): DataSource.Factory<Int, AuthorizationEntity>

    @Query("SELECT * FROM data_authorization")
    fun queryTask(): List<AuthorizationEntity>

    @Query("DELETE FROM data_authorization")
    fun deleteAll()

    @Query("SELECT * FROM data_authorization")
    fun getAllTask(): LiveData<List<AuthorizationEntity>>
}
