/*
 * Holds the reply to one sent command and hands it out three ways. A caller can block on a
 * zero-permit semaphore that setResult releases, or rely on a single replaceable ResponseCall that
 * setResultAsync invokes. A list of subscribers is fed by dispatchSubscribe under a read lock.
 * reset clears the stored bytes and leftover permits so the object can be awaited again.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

internal open class Response : IResponse {

    /**
     * Starts with no permits, so await blocks until setResult releases one; repeated setResult
     * calls before an await pile up permits.
     */
    private val semaphore = Semaphore(0, false)

    private var result: ByteArray = ByteArray(0)

    private var callback: IResponse.ResponseCall? = null

    private var packs: MutableList<IPack> = ArrayList()
    var id: Int = 0
    private var callbackLock = ReentrantReadWriteLock()
    private var callbacks: MutableList<IResponse.SubscribeResultCallback> = ArrayList()

    override fun dispatchSubscribe(buffer: ByteArray) {
        // Callbacks run while the read lock is held, so a callback that calls subscribe or
        // unsubscribe here would block, because a read lock cannot be upgraded to the write lock.
        callbackLock.read {
            callbacks.forEach {
                Log.d("xyq", "callback: ${buffer.size} bytes")
                it.onResult(buffer)
            }
        }
    }

    override fun reset() {
        result = ByteArray(0)
        packs.clear()
        // Dropping permits from an earlier setResult keeps the next await from returning true at
        // once with stale bytes.
        semaphore.drainPermits()
    }

    override fun await(timeoutMillions: Long): Boolean {
        // An interrupt or other exception is swallowed and reported as false, the same as a
        // timeout.
        var result = false
        try {
            result = semaphore.tryAcquire(timeoutMillions, TimeUnit.MILLISECONDS)
        } catch (ignore: Exception) {
        }
        return result
    }

    override fun getResult(): ByteArray {
        return result
    }

    override fun getResultAsync(call: IResponse.ResponseCall?) {
        callback = call
    }

    override fun getPacks(): List<IPack> {
        return packs
    }

    override fun setResult(buffer: ByteArray) {
        result = buffer
        semaphore.release()
    }

    /**
     * Unlike setResult this releases no permit, so a thread blocked in await keeps waiting.
     */
    override fun setResultAsync(buffer: ByteArray) {
        result = buffer
        callback?.onResult(buffer)
    }

    override fun subscribe(callback: IResponse.SubscribeResultCallback) {
        callbackLock.write {
            callbacks.add(callback)
        }
    }

    override fun unsubscribe(callback: IResponse.SubscribeResultCallback) {
        callbackLock.write {
            callbacks.remove(callback)
        }
    }

}
