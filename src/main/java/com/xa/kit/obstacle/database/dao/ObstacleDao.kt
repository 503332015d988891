package com.xa.kit.obstacle.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.xa.kit.obstacle.database.entity.ObstacleData

@Dao
interface ObstacleDao {

    /**
     * 保存数据库数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obstacleData: ObstacleData)

    /**
     * 保存数据库数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obstacleData: List<ObstacleData>)


    @Query("DELETE FROM obstacle WHERE source_id = :guid")
    fun deletleObstaclesByGuid(guid: String)

    /**
     * Bounds are inclusive, so points exactly on an edge are kept. The box does not handle
     * crossing the 180° meridian.
     */
    @Query("SELECT * FROM obstacle WHERE center_lat >= :minLat AND center_lat <= :maxLat AND center_lng >= :minLng AND center_lng <= :maxLng")
    fun queryByRegion(
        minLat: Double,
        maxLat: Double,
        minLng: Double,
        maxLng: Double
    ): List<ObstacleData>

    @Query("SELECT * FROM obstacle")
    fun queryAll():List<ObstacleData>

    @Query("DELETE FROM obstacle")
    fun deleteAll()

    /**
     * 删除数据库数据
     */
    @Delete
    fun delete(obstacleData: ObstacleData?)
}
