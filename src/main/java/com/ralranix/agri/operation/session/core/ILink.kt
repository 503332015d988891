/*
 * Transport link that can be opened, closed and queried for its state, sends IPack packets, and
 * exposes LinkStatistics. The nested listeners receive parsed packets, raw byte ranges and errors.
 */
package com.ralranix.agri.operation.session.core

import com.ralranix.agri.operation.session.link.LinkStatistics
import java.io.IOException

interface ILink {

    val statistics: LinkStatistics

    fun isOpen(): Boolean

    /**
     * Opening can fail with an IOException.
     */
    @Throws(IOException::class)
    fun open()

    fun close()

    fun sendTo(pack: IPack)

    interface OnReceivedListener {
        @Throws(InterruptedException::class)
        fun onReceived(pack: IPack, endPoint: IEndPoint?)
    }

    interface OnRawReceivedListener {
        /**
         * The bytes to read are buffer[offset, offset + length); the endpoint is non-null here,
         * unlike in onReceived.
         */
        fun onRawReceived(buffer: ByteArray, offset: Int, length: Int, endPoint: IEndPoint)
    }

    interface OnErrorListener {
        fun onError(e: Throwable)
    }
}
