/*
 * Stores a land's data as one string in private_land_data, keyed by guid and tied to a contract
 * through contract_uid.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "private_land_data")
data class LandDataEntity(
    @PrimaryKey @ColumnInfo(name = "guid")
    var guid: String,
    @ColumnInfo(name = "contract_uid")
    var contract_uid: String,
    @ColumnInfo(name = "data")
    var data: String,
)
