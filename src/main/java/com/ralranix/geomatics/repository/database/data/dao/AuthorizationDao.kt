package com.ralranix.geomatics.repository.database.data.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ralranix.geomatics.repository.database.data.entiry.AuthorizationEntity

/**
 * Room access to the authorization table; inserts overwrite rows that clash on the primary key.
 */
@Dao
interface AuthorizationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: AuthorizationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contract: List<AuthorizationEntity>)

    /**
     * Paged source for list screens, ordered by area name, while queryTask orders by status.
     */
    @Query("SELECT * FROM authorization ORDER BY mAreaName")
    fun allTask(): DataSource.Factory<Int, AuthorizationEntity>

    @Query("SELECT * FROM authorization ORDER BY status")
    fun queryTask(): List<AuthorizationEntity>

    /**
     * Removes every row; callers usually follow this with insert to refresh the whole set.
     */
    @Query("DELETE FROM authorization")
    fun deleteAll()

    @Query("SELECT * FROM authorization ORDER BY mAreaName")
    fun getAllTask(): LiveData<List<AuthorizationEntity>>
}
