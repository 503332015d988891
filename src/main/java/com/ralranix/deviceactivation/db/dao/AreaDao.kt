/*
 * Room queries for area_table: the children of a parent id, a lookup by id that returns an empty
 * array when nothing matches, and a bulk insert that replaces rows with the same id.
 */
package com.ralranix.deviceactivation.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.deviceactivation.entity.AreaBean

@Dao
interface AreaDao {
    @Query("SELECT * FROM area_table WHERE parent_id =:parentId")
    suspend fun queryAreaByParentId(parentId: Int): Array<AreaBean>

    @Query("SELECT * FROM area_table WHERE id =:myId")
    suspend fun queryAreaById(myId: Int): Array<AreaBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAreas(areaBeans: List<AreaBean>)
}
