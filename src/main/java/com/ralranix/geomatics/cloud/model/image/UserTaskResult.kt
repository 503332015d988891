/*
 * One queue entry as the image service lists it; only the status is compared against a named code
 * here.
 */
package com.ralranix.geomatics.cloud.model.image

/**
 * One task in a user's processing queue on the image service.
 */
class UserTaskResult {
    var name: String? = null
    var status: Int? = null

    /**
     * Estimated minutes left; only set for the running task, and null while being worked out.
     */
    var time: Int? = null

    override fun toString(): String {
        return "UserTaskResult(name=$name, status=$status, time=$time)"
    }

    companion object {
        /**
         * The only status code named in this class; other status values are not interpreted here.
         */
        const val STATUS_RUNNING = 1
    }
}
