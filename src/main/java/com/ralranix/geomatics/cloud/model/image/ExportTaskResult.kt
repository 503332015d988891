/*
 * Holds only the id, which stays null when the reply lacks it.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * Reply to an export (thematic map) submission: the id under which its progress is polled.
 */
class ExportTaskResult {
    var taskId: String? = null

    override fun toString(): String = "ExportTaskResult(taskId=$taskId)"
}
