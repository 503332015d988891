/*
 * Collects the reply to one command, keyed by its command sequence. Sub packs come in through
 * putSubPack into a list guarded by its own monitor, and the reply counts as complete once the
 * number of distinct sub packs held equals the count announced in the latest pack. A separate
 * path, setSubPack, keeps only the newest pack and releases a semaphore that await waits on. reset
 * must run before a new round of sending so old permits and packs are not counted, and setResult
 * calls the callback given to getResultAsync on the caller's own thread.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISubPack
import com.ralranix.agri.operation.session.core.ISubPackResponse
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class SubPackResponse<T>(var receiver: SubPackReceiver?, val sequence: Long):ISubPackResponse<T> {
    private val semaphore = Semaphore(0)
    private var subPack: ISubPack? = null
    private val packs = mutableListOf<ISubPack>()
    /**
     * -1 means nothing has been put since creation or the last reset, and isSubPacksCompleted
     * reads any negative value as incomplete.
     */
    @Volatile
    private var packNum = -1
    private var callBack: IResponse.ResponseCall? = null
    private var sendComplete = false
    private var command: ICommand<T>? = null

    override fun setSubPack(pack: ISubPack) {
        // A status of 2 sets the flag for good, since reset does not clear it.
        if (pack.subPackStatus == 2) {
            sendComplete = true
        }
        subPack = pack
        // One permit per call, so await returns true once for every pack set since the last reset.
        semaphore.release()
    }

    override fun getSubPack(): ISubPack? {
        return subPack
    }

    override fun getPacks(): List<IPack> {
        return mutableListOf()
    }

    override fun getResult(): ByteArray {
        return byteArrayOf()
    }

    override fun setCommand(command: ICommand<T>) {
        this.command = command
    }

    override fun getCommand(): ICommand<T>? {
        return command
    }

    override fun getCommandSeq(): Long {
        return sequence
    }

    override fun sendCompleted(): Boolean {
        return this.sendComplete
    }

    override fun reset() {
        // Dropping leftover permits makes a later await wait only for packs set after this point.
        semaphore.drainPermits()
        synchronized(packs) {
            packNum = -1
            packs.clear()
        }
    }

    override fun await(timeoutMillions: Long): Boolean {
        return try {
            // False means the timeout passed or the wait was interrupted; the exception is
            // printed, not rethrown.
            semaphore.tryAcquire(timeoutMillions, TimeUnit.MILLISECONDS)
        }catch (e:Exception){
            e.printStackTrace()
            false
        }
    }

    override fun getResultAsync(call: IResponse.ResponseCall) {
        this.callBack = call
    }

    override fun setResult(buffer: ByteArray) {
        this.callBack?.onResult(buffer)
    }

    override fun setResultAsync(buffer: ByteArray) {

    }

    override fun subscribe(callback: IResponse.SubscribeResultCallback) {
        TODO("not implemented")
    }

    override fun unsubscribe(callback: IResponse.SubscribeResultCallback) {
        TODO("not implemented")
    }

    override fun dispatchSubscribe(buffer: ByteArray) {
        TODO("not implemented")
    }

    override fun putSubPack(subPack: ISubPack) {
        // Every pack carries the total count; the value from the latest pack wins. A retransmitted
        // sub pack replaces the copy already held, so it is counted once.
        synchronized(packs) {
            packs.removeAll { it.subPackSqe == subPack.subPackSqe }
            packs.add(subPack)
            packNum = subPack.subPackNum
        }
    }

    override fun getSubPacks(): List<ISubPack> {
        // Returns a copy, so callers can iterate without holding the lock while putSubPack keeps
        // adding.
        return synchronized(packs) { packs.toList() }
    }

    override fun isSubPacksCompleted(): Boolean {
        return synchronized(packs) {
            // For example, sub packs arriving as subPackSqe 0, 1, 1, 2 leave three packs held, so
            // with packNum 3 the check passes after the fourth put.
            if (packNum < 0) {
                false
            }else{
                // putSubPack holds each sub pack once, so a repeated pack does not count twice.
                packNum == packs.size
            }
        }
    }

    override fun dispose() {
        command = null
        subPack = null
        callBack = null
        synchronized(packs) {
            packs.clear()
        }
    }
}
