/*
 * Pairs a block with the land data rows that reference it through block_uid; Room fills both sides
 * when loading.
 */
package com.ralranix.geomatics.repository.database.task.entity

import androidx.room.Embedded
import androidx.room.Relation

class BlockLand {
    @Embedded
    var block: BlockEntity? = null

    /**
     * Room runs a second query for the land rows whose block_uid equals the block's guid.
     */
    @Relation(parentColumn = "guid", entityColumn = "block_uid")
    var lands: MutableList<LandDataEntity>? = null
}
