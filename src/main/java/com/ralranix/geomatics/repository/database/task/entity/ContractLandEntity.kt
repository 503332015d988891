package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.Entity

/**
 * Links a land to the contract (project) it belongs to; one row per contract and land pair.
 */
@Entity(tableName = "private_contract_land", primaryKeys = ["contract_uid", "land_uid"])
class ContractLandEntity(
    var contract_uid: String,
    var land_uid: String
)
