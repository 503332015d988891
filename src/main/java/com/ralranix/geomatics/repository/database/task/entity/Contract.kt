/*
 * Pairs a contract row with its land data rows, which Room loads by contract guid.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.Embedded
import androidx.room.Relation

class Contract {
    @Embedded
    var contract: ContractEntity? = null

    /**
     * Room fills this with every land data row whose contract_uid equals the contract's guid.
     */
    @Relation(parentColumn = "guid", entityColumn = "contract_uid")
    var lands: MutableList<LandDataEntity>? = null
}
