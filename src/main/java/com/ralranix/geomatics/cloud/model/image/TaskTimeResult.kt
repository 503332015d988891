/*
 * Carries one reply about an uploaded task's processing on the image service; every field is
 * nullable, so a value the reply leaves out stays null.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * Processing state of one uploaded task on the image service.
 */
class TaskTimeResult {
    var taskName: String? = null

    /**
     * 1 queued, 2 processing, 3 paused, 4 error, 5 complete (passed), 6 timeout.
     */
    var type: Int? = null

    /**
     * Estimated minutes left while processing; null while it is still being worked out, 0 when
     * processing failed and the land must be flown again.
     */
    var time: Int? = null

    /**
     * Position of the task in the processing queue, counted from 1.
     */
    var waitingIndex: Int? = null

    /**
     * Prints all four fields; a null one shows as the text null.
     */
    override fun toString(): String {
        return "TaskTimeResult(taskName=$taskName, type=$type, time=$time, waitingIndex=$waitingIndex)"
    }
}
