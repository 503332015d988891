/*
 * Defines the private_land row for one block of a contract, with its area, status, creation time
 * and raw data text.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * The primary key is guid plus contract_uid, and the unique index also adds blockId, so one guid
 * may appear under different contracts.
 */
@Entity(
    tableName = "private_land",
    primaryKeys = ["guid", "contract_uid"],
    indices = [Index(value = ["contract_uid", "blockId", "guid"], unique = true)]
)
data class BlockEntity(
    var guid: String,
    var contract_uid: String,
    var blockId: String,
    var name: String,
    var status: Int,
    var area_size: Double,
    var create_at: Long,
    var secret: String?,
    var rawData: String
)
