/*
 * Mutable settings for the step after an update, where type picks one of the three TYPE constants
 * below.
 */
package com.xa.xdk.update.core.model

class UpdatePostAction {
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_DELAY = 1
        const val TYPE_WAIT = 2
    }

    var type = TYPE_NONE // TYPE_NONE, TYPE_DELAY or TYPE_WAIT
    var waitTimeBefore = 10000L
    var waitTime: Long = 30000
    var delayTime: Long = 5000L
}
