/*
 * Route states are plain Int codes that getString turns into names. The codes fall into bands: 0
 * to 3 for setup, 100s for active states, 200s for completion and 400s for failure.
 */
package com.ralranix.geomatics.survey.model.constant

object RouteState {
    val IDLE = 0

    val RUNNING = 100
    val PAUSED = 102
    val COMPLETED = 200
    val COMPLETED_GOHOME = 201
    val FAILURE = 400
    val FAILURE_UPLOAD = 401
    val FAILURE_LAND = 404

    /**
     * Compares the state against each constant in turn. For example, 3 returns "STARTED" and 101
     * returns "UNKNOWN".
     */
    fun getString(state: Int): String {
        return if (state == IDLE) {
            "IDLE"
        } else if (state == UPLOADING) {
            "UPLOADING"
        } else if (state == STARTED) {
            "STARTED"
        } else if (state == RUNNING) {
            "RUNNING"
        } else if (state == PAUSED) {
            "PAUSED"
        } else if (state == COMPLETED) {
            "COMPLETED"
        } else if (state == COMPLETED_GOHOME) {
            "COMPLETED_GOHOME"
        } else if (state == FAILURE) {
            "FAILURE"
        } else if (state == FAILURE_UPLOAD) {
            "FAILURE_UPLOAD"
        } else if (state == FAILURE_LAND) {
            "FAILURE_LAND"
        } else {
            "UNKNOWN"
        }
    }

    /**
     * These codes are declared after getString but are set when the object is initialized, before
     * getString can be called.
     */
    val UPLOADING = 1
    val STARTED = 3
}
