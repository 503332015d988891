/*
 * Defines the start and stop contract for an updater, together with the integer status codes
 * reported during an update.
 */
package com.ralranix.agri.operation.session.update

interface IUpdater {

    /**
     * Negative codes are general failures, 0 is idle, 100s are the transfer phase and 200s the
     * update phase.
     */
    object Status {

        val ERROR = -1

        val CANCELLED = -2

        val FAIL = -3

        val IDLE = 0

        val TRANSFER_OK = 100

        val TRANSFERRING = 101

        val TRANSFER_FAIL = 102

        val TRANSFER_ERROR = 103

        val UPDATE_OK = 200

        val UPDATING = 201

        val UPDATE_FAIL = 202

        val UPDATE_ERROR = 203
    }

    /**
     * Start the updater
     */
    @Throws(InterruptedException::class)
    fun start()

    /**
     * Stop the updater
     */
    fun stop()
}
