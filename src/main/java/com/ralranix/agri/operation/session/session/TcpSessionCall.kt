/*
 * Runs one XStation command over a TCP session. executeInternal splits the command buffer into
 * 2048-byte frames, wraps each in a message for the endpoint and sends them over the session link.
 * It then polls the ISubPackResponse from session.send until every reply sub pack has arrived, the
 * call is cancelled or the timeout passes. The reply sub packs are copied into one buffer by
 * position and parsed by the command. executeAsync runs this on a shared pool, and execute blocks
 * on a semaphore for the result, so session and endpoint must be set before either is called.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISubPack
import com.ralranix.agri.operation.session.core.ISubPackResponse
import com.ralranix.agri.operation.session.core.ITcpSessionCall
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.XStationFramePack
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class TcpSessionCall<T>(val command:ICommand<T>): ITcpSessionCall<T> {
    private val semaphore = Semaphore(0)
    private var session: ISession? = null
    private var endpoint: IEndPoint? = null
    private var retry = 3
    /**
     * In milliseconds, used both by execute's wait and by the polling loop in executeInternal.
     */
    private var timeout:Long = 2 * 1000
    /**
     * Checked between frame sends and while polling; it is never cleared, so it also stops later
     * executions of this instance.
     */
    private var cancel = false
    private var resultByteArray:ByteArray? = null
    private var subPacks:MutableList<ISubPack> = mutableListOf()
    /**
     * Counts execute runs so that only a callback from the current run can release the semaphore.
     */
    private var runId = 0

    override fun session(session: ISession): ITcpSessionCall<T> {
        this.session = session
        return this
    }

    override fun setTo(endpoint: IEndPoint?):ITcpSessionCall<T> {
        this.endpoint = endpoint
        return this
    }


    override fun retry(retry: Int): ITcpSessionCall<T> {
        this.retry = retry
        return this
    }

    override fun timeout(timeout: Long): ITcpSessionCall<T> {
        this.timeout = timeout
        return this
    }


    /**
     * Only one execute runs at a time per instance.
     */
    @Synchronized
    override fun execute(): T {
        var result:T? = null
        var exception:Throwable? = null
        var success = false
        // Draining and bumping the run id under the same lock the callbacks use means a late
        // callback from a timed-out earlier run finds a different id and releases nothing.
        val run = synchronized(semaphore) {
            semaphore.drainPermits()
            ++runId
        }
        Log.d("tcpCall", "execute start")
        executeAsync(success = {
            success = true
            result = it
            synchronized(semaphore) { if (run == runId) semaphore.release() }
        }, error = {
            exception = it
            synchronized(semaphore) { if (run == runId) semaphore.release() }
        })
        val await = await(timeout)
        // On timeout the pooled task keeps running, and its callback is then ignored.
        if (!await) throw TimeoutException("command timeout")
        if(success) return result!!
        exception?.run {
            throw this
        }?: throw RuntimeException("unknown exception")
    }

    /**
     * Only Exception subclasses from executeInternal reach error.
     */
    override fun executeAsync(success: ((T)->Unit)?, error: ((Throwable)->Unit)?) : ITcpSessionCall<T> {
        threadPool.execute {
            try {
                val response = executeInternal()
                success?.invoke(response)
            }catch (e: Exception){
                error?.invoke(e)
            }
        }
        return this
    }

    /**
     * Searches this call's own subPacks list, not the response, for a matching subPackSqe.
     */
    private fun isExit(subpack: ISubPack):Boolean{
        subPacks.forEach {
            if (it.subPackSqe ==  subpack.subPackSqe) return true
        }
        return false
    }

    private fun onCompleted(){
        // The lambda throws before returning a message, so an empty list raises
        // NullPointerException rather than IllegalStateException.
        check(subPacks.isNotEmpty()) {
            throw NullPointerException("data null")
        }
        resultByteArray = assemble(subPacks)
    }

    /**
     * Total length comes from the first pack and every pack must repeat it. For example, packs of
     * 2048 and 952 bytes with contentLength 3000 give received 3000, a 3000-byte buffer, and
     * copies at positions 0 and 2048.
     */
    private fun assemble(subPacks: List<ISubPack>): ByteArray {
        val contentLength = subPacks[0].contentLength
        // Lengths are clamped to 0..Int.MAX_VALUE before summing, so a negative or huge length
        // cannot make the total wrap around.
        val received = subPacks.fold(0L) { acc, p -> acc + p.subPackLength.coerceIn(0L, Int.MAX_VALUE.toLong()) }
        require(contentLength in 0L..Int.MAX_VALUE.toLong() && contentLength <= received) { "invalid content length" }
        val buffer = ByteArray(contentLength.toInt())
        subPacks.forEach {
            val data = it.subPackData
            val position = it.subPackPosition
            val size = it.subPackLength
            require(it.contentLength == contentLength) { "inconsistent content length" }
            // Writing the bound as position <= buffer.size - size avoids overflowing position +
            // size. In the example above, 2048 <= 3000 - 952 passes.
            require(position >= 0L && size >= 0L && size <= (data?.size ?: 0).toLong() &&
                    position <= buffer.size.toLong() - size) { "invalid sub pack range" }
            System.arraycopy(data, 0, buffer, position.toInt(), size.toInt())
        }
        return buffer
    }


    private fun onCompleted(subPacks: List<ISubPack>){
        check(subPacks.isNotEmpty()) {
            throw NullPointerException("data null")
        }
        resultByteArray = assemble(subPacks)
    }

    /**
     * False on timeout or interruption; the exception is printed, not rethrown.
     */
    private fun await(timeoutMillions: Long): Boolean {
        return try {
            semaphore.tryAcquire(timeoutMillions,TimeUnit.MILLISECONDS)
        }catch (e:Exception){
            e.printStackTrace()
            false
        }
    }

    /**
     * Re-sends the acknowledgement for the last sub pack in this call's own list.
     */
    private fun retryReplyACK() {
        check(session != null) { throw RuntimeException("no session") }
        check(endpoint != null) { throw RuntimeException("no endpoint") }
        check(subPacks.isNotEmpty()) {  throw RuntimeException("request fail") }
        val pack = subPacks.last()
        println("XWiFiLink 重试回复:seq=${pack.sqe} time=${System.currentTimeMillis()}  subPackSqe=${pack.subPackSqe} ")
        replyACK(session!!.link, endpoint!!,pack)
    }

    /**
     * A zero contentLength raises at once. Otherwise a pack is accepted when the list is empty or
     * it matches the last pack's contentLength, sqe and subPackNum.
     */
    private fun isSubPackValid(subPack: ISubPack): Boolean {
        check(subPack.contentLength != 0L) { throw RuntimeException("no data return")}
        if (subPacks.isEmpty()) return true
        val last = subPacks.last()
        return last.contentLength == subPack.contentLength &&
                last.sqe == subPack.sqe &&
                last.subPackNum == subPack.subPackNum
    }

    private fun isCompleted(): Boolean {
        // Compares the count announced by the first pack with how many are held.
        return if (subPacks.isEmpty()) false else subPacks[0].subPackNum == subPacks.size
    }

    override fun cancel() {
        this.cancel = true
    }

    private fun replyACK(link:ILink, endPoint:IEndPoint, pack: ISubPack) {
        // With subPackNum 3, subPackSqe 0 and 1 give reply 1, subPackSqe 2 (the last) gives 2, and
        // anything beyond gives 3.
        val reply = if (pack.subPackNum > pack.subPackSqe + 1) 1 else if (pack.subPackNum == pack.subPackSqe + 1) 2 else 3
        val replyPack = XStationFramePack.from(ByteArray(31))
        replyPack.setSqe(pack.sqe)
        replyPack.setId(pack.id)
        // The acknowledgement carries the next expected sequence, one past the pack received.
        replyPack.subPackSeq = (pack.subPackSqe + 1).toShort()
        replyPack.contentType = 1
        replyPack.subPackReply = reply.toShort()
        val message = XLinkHSMessagePack().prepare {
            this.hwPort = 34
            this.address = endPoint.address
            this.dataType = 0
        }.invoke {
            replyPack
        }
        link.sendTo(message)
    }

    private fun packCommand(command:XStationCommand<*>, endpoint:IEndPoint?, cmdSqe:Int):List<IPack>{
        check(endpoint != null) { throw IllegalArgumentException("not endpoint")}
        val packs = mutableListOf<IPack>()
        var byteArray = command.buffer
        val packSize = 2048
        // For example, a 5000-byte buffer gives 5000 / 2048 = 2 plus 1 for the remainder, so 3
        // frames of 2048, 2048 and 904 bytes at positions 0, 2048 and 4096. An empty buffer yields
        // no frames.
        var subPackCount = byteArray.size / packSize + (if(byteArray.size % packSize == 0) 0 else 1)
        var seq = 0
        var position = 0
        while (position < byteArray.size){
            // A full frame is taken while at least 2048 bytes remain from this frame's start,
            // otherwise the remainder. An exact multiple such as 4096 therefore gives two full
            // frames.
            val copySize = if (byteArray.size - seq * packSize >= packSize) packSize else byteArray.size % packSize
            val frame = ByteArray(copySize)
            System.arraycopy(byteArray, position, frame, 0, frame.size)
            val xStationPack = XStationFramePack().apply {
                subPackData = frame
                subPackLength = frame.size.toLong()
                subPackPosition = position.toLong()
                id = command.getCommandId()
                contentLength = byteArray.size.toLong()
                contentType = 1L
                sqe = cmdSqe
                subPackReply = 0
                subPackNum = subPackCount.toShort()
                subPackSeq = seq.toShort()
            }
            println(xStationPack.toString())
            val packfromCmd = XLinkHSMessagePack().prepare {
                this.hwPort = 34
                this.address = endpoint.address
                this.dataType = 0
            }.invoke {
                xStationPack
            }

            packs.add(packfromCmd)
            seq++
            position = packSize * seq
        }
        return packs
    }

    private fun log(message: String){
        Log.d("TCPCall", message)
    }

    private fun executeInternal(): T {
        // Each check throws from its lambda, so failures surface as RuntimeException, not
        // IllegalStateException.
        check(session != null) { throw RuntimeException("no session") }
        check(endpoint != null) { throw RuntimeException("no endpoint") }
        check(command is XStationCommand<*>) { throw RuntimeException("command is not XStationCommand") }
        val c = command as XStationCommand<*>
        // The response returned here collects the reply, and its commandSeq numbers the outgoing
        // frames.
        val response = session!!.send(c, endpoint!!)
        check(response is ISubPackResponse<*>) {
            throw RuntimeException("response is not implements ISubPackResponse")
        }
        try {
            val cmdSqe = response.commandSeq.toInt()
            val packs = packCommand(c, endpoint, cmdSqe)
            check(packs.isNotEmpty()) {
                throw RuntimeException("empty command")
            }
            // Reset happens before sending, so reply packs that arrive during sending are kept.
            response.reset()
            packs.forEach {
                // return@forEach skips only this frame, but cancel stays true, so every later
                // frame is skipped too.
                if (cancel) return@forEach
                // indexOf searches the list for each frame sent.
                log("#${cmdSqe}, send SubPack(${packs.indexOf(it)}/${packs.size})")
                session!!.link.sendTo(it)
            }
            val untilTime = System.currentTimeMillis() + timeout
            // Polls without sleeping until the reply is complete, the call is cancelled or the
            // deadline passes.
            while (!response.isSubPacksCompleted()){
                if (cancel){
                    log("#${cmdSqe}, Cancel")
                    break
                }
                if ((System.currentTimeMillis() - untilTime)>=0){
                    log("#${cmdSqe}, Timeout")
                    break
                }
            }

            // Cancel and timeout both end here as TimeoutException.
            if (!response.isSubPacksCompleted()){
                log("#${cmdSqe}, Uncompleted")
                throw TimeoutException()
            }
            // Assembles from the response's copy of the sub packs, not from this call's subPacks
            // field.
            onCompleted(response.getSubPacks())
            val result = c.onResult(resultByteArray)
            check(result != null) { throw RuntimeException("result parsing fail")}
            return result as T
        }finally {
            // Runs on success and failure alike, asking the receiver to drop this response by its
            // sequence.
            if (response is SubPackResponse<*>){
                response.receiver?.removeResponse(response.sequence)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances, so at most five calls run at once and the rest queue.
         */
        val threadPool: ExecutorService = Executors.newFixedThreadPool(5)
    }
}
