/*
 * Saves route rows and reads them by id or by contract and land. getMaxId gives the highest stored
 * id for a contract and land pair.
 */
package com.ralranix.geomatics.repository.database.task.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralranix.geomatics.repository.database.task.entity.RouteEntity

@Dao
interface RouteDao {

    @Query("SELECT * FROM route where id = :routeId")
    fun query(routeId: Long): RouteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: RouteEntity): Long

    /**
     * Matches on the primary key and returns the count of updated rows, 0 when the route is not
     * stored.
     */
    @Update
    fun updateProgress(entity: RouteEntity): Int

    /**
     * Removes every route stored under this record uid.
     */
    @Query("delete from route where record_uid = :guid")
    fun deleteRecordByKey(guid: String)

    /**
     * A null argument compares as NULL in SQL and matches no row, giving an empty list.
     */
    @Query("SELECT * FROM route where contract_uid = :contractUId and land_uid = :landUId")
    fun queryList(contractUId: String?, landUId: String?): MutableList<RouteEntity>

    /**
     * ifnull turns the NULL max of an empty set into 0, so for ids 3 and 7 the result is 7, and
     * with no routes it is 0.
     */
    @Query("SELECT ifnull( max( id ), 0 ) from route where land_uid = :landUId and contract_uid = :contractUId")
    fun getMaxId(contractUId: String, landUId: String): Int
}
