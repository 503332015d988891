/*
 * Room DAO for the data_task table with the same shape as the authorization DAO: replacing
 * inserts, paged, one-shot and LiveData reads of every row, and a delete of all rows.
 */
package com.ralranix.geomatics.repository.database.data.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity

@Dao
interface TaskDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: TaskEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contract: List<TaskEntity>)

    /**
     * Paged source for list screens, in the order SQLite returns the rows.
     */
    @Query("SELECT * FROM data_task")
    fun allTask(): DataSource.Factory<Int, TaskEntity>

    /**
     * Runs synchronously on the calling thread and returns every row at once.
     */
    @Query("SELECT * FROM data_task")
    fun queryTask(): List<TaskEntity>

    @Query("DELETE FROM data_task")
    fun deleteAll()

    @Query("SELECT * FROM data_task")
    fun getAllTask(): LiveData<List<TaskEntity>>
}
