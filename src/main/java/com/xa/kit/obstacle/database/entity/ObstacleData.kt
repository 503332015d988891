/*
 * Room entity for one obstacle row. id is a caller-supplied primary key, region queries filter on
 * center_lat and center_lng, and source_id groups rows by source.
 */
package com.xa.kit.obstacle.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "obstacle")
data class ObstacleData(
    @PrimaryKey(autoGenerate = false)
    var id: String,
    var name: String,
    var type: Int,
    var center_lat: Double,
    var center_lng: Double,
    var source_id: String,
    var content: String
)
