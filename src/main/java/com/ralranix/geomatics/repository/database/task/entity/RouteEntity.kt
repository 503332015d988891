package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored route of a land, with its progress and the whole route as JSON.
 */
@Entity(tableName = "route")
class RouteEntity {

    /**
     * autoGenerate is true, so an entity inserted with id 0 gets a new id assigned by Room.
     */
    @PrimaryKey(true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    @ColumnInfo(name = "project_type")
    var type: Int = 0

    @ColumnInfo(name = "seq")
    var seq: Int = 0

    @ColumnInfo(name = "contract_id")
    var contractId: Long = 0

    @ColumnInfo(name = "contract_uid")
    var contractUid: String = ""

    @ColumnInfo(name = "land_id")
    var landId: Long = 0

    @ColumnInfo(name = "land_uid")
    var landUid: String = ""

    @ColumnInfo(name = "record_uid")
    var recordUid: String = ""

    @ColumnInfo(name = "status")
    var status: Int = 0

    @ColumnInfo(name = "progress_info")
    var progressInfo: String = ""

    /**
     * Nullable, unlike the other text columns, which default to an empty string.
     */
    @ColumnInfo(name = "data")
    var rawData: String? = null

    override fun toString(): String {
        return "RouteEntity(id=$id, projectType=$type, seq=$seq, contractId=$contractId, contractUid='$contractUid', landId=$landId, landUid='$landUid', recordUid='$recordUid', status=$status, progressInfo='$progressInfo', rawData=$rawData)"
    }


}
