/*
 * Room row for area_table that forms a tree: each area points to its parent through parentId, and
 * id is supplied by the caller rather than generated.
 */
package com.ralranix.deviceactivation.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "area_table")
class AreaBean(
    @ColumnInfo(name = "parent_id")
    val parentId:Int=0,
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = false)
    val id:Int=0,
    @ColumnInfo(name = "name")
    val name:String

)
