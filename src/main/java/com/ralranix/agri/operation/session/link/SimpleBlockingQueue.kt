/*
 * Buffers received bytes one boxed Byte at a time in a LinkedBlockingDeque sized at construction.
 * A full queue holds back the receiving thread until the resolver takes bytes out.
 */
package com.ralranix.agri.operation.session.link

import com.ralranix.agri.operation.session.core.IPackResolver
import java.util.concurrent.LinkedBlockingDeque

/**
 * Bounded byte queue between a link's receive thread and its pack resolver: put blocks while the
 * queue is full, take blocks while it is empty.
 */
class SimpleBlockingQueue(capacity: Int) : IPackResolver.ReceivedBufferQueue {

    private val deque = LinkedBlockingDeque<Byte>(capacity)

    /** Declared without a result by the interface; the queue's length is not exposed. */
    override fun size() {
    }

    @Throws(InterruptedException::class)
    override fun take(): Byte = deque.takeFirst()

    @Throws(InterruptedException::class)
    override fun put(b: Byte) {
        deque.putLast(b)
    }

    override fun clear() {
        deque.clear()
    }

    /**
     * Puts a byte at the head, so the next take returns it. offerFirst never blocks, so on a full
     * queue the byte is not added.
     */
    override fun addFirst(b: Byte) {
        deque.offerFirst(b)
    }
}
