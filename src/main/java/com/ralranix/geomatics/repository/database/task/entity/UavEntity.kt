/*
 * Maps one UAV to a Room row in private_uav, keyed by the sn string.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "private_uav")
class UavEntity() {

    /**
     * autoGenerate is false, so sn must be set before insert, and two rows with the same sn share
     * one key.
     */
    @PrimaryKey(false)
    @ColumnInfo(name = "sn")
    var sn: String = ""

    @ColumnInfo(name = "fc_id")
    var fcId: String? = null

    @ColumnInfo(name = "a_addr")
    var aAddr: String? = null

    @ColumnInfo(name = "name")
    var name: String? = null

    @ColumnInfo(name = "lock_at")
    var lockAt: Int = 0

    @ColumnInfo(name = "rawData")
    var rawData: String? = null

    companion object
}
