/*
 * Room DAO over the address table; insert and delete run on the caller's thread, while the list
 * arrives as LiveData.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.geomatics.repository.database.task.entity.AddressEntity

/**
 * Search history of the address search page; saving a name again replaces the older entry, and
 * the list is read newest first.
 */
@Dao
interface AddressDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(address: AddressEntity)

    /**
     * Removes every row with exactly this name; an unknown name changes nothing.
     */
    @Query("DELETE FROM address WHERE name = :name")
    fun delete(name: String)

    /**
     * Room reruns this query and posts a new list whenever the address table changes.
     */
    @Query("SELECT * FROM address ORDER BY updateAt DESC")
    fun getAllAddresses(): LiveData<MutableList<AddressEntity>>
}
