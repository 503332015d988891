/*
 * Room row carrying the fields of one listed task plus the counts of the page it came from.
 */
package com.ralranix.geomatics.repository.database.data.entiry

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cloud survey task cached in the data_task table, keyed by its uuid; the paging fields record
 * which result page the row came from.
 */
@Entity(tableName = "data_task")
class TaskEntity {
    /**
     * One row per uuid; uuid must be assigned before insert, since reading a lateinit before that
     * throws.
     */
    @PrimaryKey
    lateinit var uuid: String
    var area: Double = 0.0
    var aerialTime: Long = 0
    var name: String? = null
    var details: String? = null
    var status: Int = 0
    var type: Int = 0
    var typeDesc: String? = null
    var createTime: Long = 0
    var address: String? = null
    var investor: String? = null
    var cameraType: Int = 0
    var cameraTypeDesc: String? = null
    /**
     * Every row of a page repeats the same four counts.
     */
    var pageIndex: Int = 0
    var totalPageCount: Int = 0
    var pageSize: Int = 0
    var totalCount: Int = 0
}
