/*
 * Defines the private_contract row for a contract, including its flight and photo settings, stored
 * as integers and extra text fields.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * guid alone is the primary key, and the unique index on id plus guid lets queryById find a single
 * row.
 */
@Entity(
    tableName = "private_contract",
    primaryKeys = ["guid"],
    indices = [Index(value = ["id", "guid"], unique = true)]
)
data class ContractEntity(
    var id: Long,
    var guid: String,
    var name: String,
    var address: String,
    var description: String?,
    var area_name: String,
    var update_at: Long,
    var block_count: Int,
) {

    /**
     * The properties declared in the body are still columns, but as body properties they are left
     * out of the data class equals, hashCode, copy and toString.
     */
    var area_size: Double = 0.0
    var camera_type: Int = 0
    var side_overlap: Int = 0
    var frontal_overlap: Int = 0
    var speed: Int = 0
    var gsd: Int = 0
    var project_type: Int = 0

    var extended_information: String? = null
    /**
     * The type Int comes from the literal 0, and Room stores it as an integer column.
     */
    var planning_type=0

    var rawData: String? = null
}
