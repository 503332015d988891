/*
 * Keeps a registry of sub-pack responses keyed by a Long id, guarded by a read-write lock so
 * lookups can run together while creation and removal are exclusive. newResponse creates and
 * registers a response bound to its command, and removeResponse unregisters one and disposes it.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.ISubPackReceiver
import com.ralranix.agri.operation.session.core.ISubPackResponse
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class SubPackReceiver : ISubPackReceiver {

    private val locker = ReentrantReadWriteLock()

    private val responses = HashMap<Long, ISubPackResponse<*>>()

    override fun start() {
    }

    override fun stop() {
    }

    override fun <T> newResponse(id: Long, command: ICommand<T>): ISubPackResponse<T> {
        return locker.write {
            SubPackResponse<T>(this, id).also {
                it.setCommand(command)
                // Reusing an id replaces the earlier response in the map without disposing it.
                responses[id] = it
            }
        }
    }

    override fun getResponseCount(): Int {
        return locker.read {
            responses.size
        }
    }

    override fun getResponse(id: Long): ISubPackResponse<*>? {
        return locker.read {
            responses[id]
        }
    }

    override fun removeResponse(id: Long) {
        return locker.write {
            // An unknown id is ignored; dispose runs while the write lock is still held.
            responses.remove(id)?.run {
                dispose()
            }
        }
    }

}
