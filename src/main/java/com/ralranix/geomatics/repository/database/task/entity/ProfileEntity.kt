package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

// Composite key over object, object id and key
@Entity(tableName = "profile", primaryKeys = ["object_name", "object_id", "key"])
class ProfileEntity(
    @ColumnInfo(name = "object_name") var `object`: String,
    @ColumnInfo(name = "object_id") var objectId: String,
    @ColumnInfo(name = "key") var key: String,
    @ColumnInfo(name = "value") var value: String?
) {

}
