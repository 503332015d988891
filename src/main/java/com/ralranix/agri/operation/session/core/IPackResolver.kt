/*
 * Parses one IPack out of a queue of received bytes. The queue supports blocking take and put,
 * clearing, and pushing a byte back to the front.
 */
package com.ralranix.agri.operation.session.core

import org.json.JSONException

interface IPackResolver {

    @Throws(InterruptedException::class, JSONException::class)
    fun resolver(queue: ReceivedBufferQueue): IPack

    interface ReceivedBufferQueue {

        fun size()

        @Throws(InterruptedException::class)
        fun take(): Byte

        @Throws(InterruptedException::class)
        fun put(b: Byte)

        fun clear()

        /**
         * addFirst returns a byte to the head of the queue so the next take reads it again.
         */
        fun addFirst(b: Byte)
    }

}
