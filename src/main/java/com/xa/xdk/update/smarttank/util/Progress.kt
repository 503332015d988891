/*
 * Mutable record of a download's status and byte counts; a new one reports NOTSTART with both
 * sizes at 0.
 */
package com.xa.xdk.update.smarttank.util

/**
 * Progress of a firmware download: bytes written so far and the size the server announced.
 */
class Progress {

    enum class Status {
        NOTSTART,
        DOING
    }

    var status: Status = Status.NOTSTART

    /**
     * Bytes written so far; -1 before anything is read.
     */
    var finishSize: Long = 0

    /**
     * Content length from the server, -1 when it sent none.
     */
    var totalSize: Long = 0

    override fun toString(): String = "Progress(status=$status, finishSize=$finishSize, totalSize=$totalSize)"
}
