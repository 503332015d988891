/*
 * Runs one request and reply exchange over sub-packets on a shared worker pool. First, execute
 * sends the command buffer in 2048-byte sub-packets and waits for an acknowledgement of each one.
 * It then collects the device's reply sub-packets, acknowledging each new one, until it holds as
 * many as the first one announces. The setters only record settings and must be called before
 * execute; session and endpoint are required. The worker and the caller of getResult meet through
 * a zero-permit semaphore: onCompleted stores the assembled bytes and releases it, and getResult
 * waits on it for up to timeout before parsing.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IAsyncSubPackSessionCall
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISubPack
import com.ralranix.agri.operation.session.core.ISubPackResponse
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.XStationFramePack

import java.lang.System.arraycopy
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Holds the state of a single exchange; received sub-packs and the result are never cleared
 * between runs.
 */
class AsyncSubPackSessionCall<T> constructor(
        val command: ICommand<T>
) : IAsyncSubPackSessionCall<T> {

    private var session: ISession? = null

    private var endpoint: IEndPoint? = null

    private var successAction: (() -> Unit)? = null

    private var errorAction: ((Throwable) -> Unit)? = null

    private var resultByteArray: ByteArray? = null

    /**
     * Reply sub-packs accepted so far, in arrival order; the first one's subPackNum and
     * contentLength set the expected total.
     */
    private var subPacks: MutableList<ISubPack> = ArrayList()

    /**
     * Milliseconds getResult waits for the whole exchange.
     */
    private var timeout = 2000L

    /**
     * Milliseconds for each single wait on the response, in both the send and the receive phase.
     */
    private var subPackTimeout = 350L

    override fun success(action: () -> Unit): IAsyncSubPackSessionCall<T> {
        successAction = action
        return this
    }

    override fun error(action: (Throwable) -> Unit): IAsyncSubPackSessionCall<T> {
        errorAction = action
        return this
    }

    override fun session(session: ISession): IAsyncSubPackSessionCall<T> {
        this.session = session
        return this
    }

    override fun setTo(endpoint: IEndPoint?): IAsyncSubPackSessionCall<T> {
        this.endpoint = endpoint
        return this
    }

    override fun retry(retry: Int): IAsyncSubPackSessionCall<T> {
        return this
    }

    override fun timeout(timeout: Long): IAsyncSubPackSessionCall<T> {
        this.timeout = timeout
        return this
    }

    override fun subPackTimeout(timeout: Long): IAsyncSubPackSessionCall<T> {
        this.subPackTimeout = timeout

        return this
    }

    override fun execute(): AsyncSubPackSessionCall<T> {
        val runnable = Runnable {
            try {
                val session = session ?: throw RuntimeException("no session")

                val sendToDevice = endpoint ?: throw RuntimeException("no endpoint")

                // Only XStationCommand provides the buffer and command id that packCommand splits.
                if (command !is XStationCommand<*>) {
                    throw RuntimeException("command is not XStationCommand")
                }
                // The response for this command supplies the sequence number stamped into every
                // outgoing sub-packet, and it is what the worker waits on for acknowledgements and
                // reply sub-packets.
                val response = session.send(command, sendToDevice)
                        as? ISubPackResponse<*> ?: throw RuntimeException(
                        "response is" + " not" + " implements " + "ISubPackResponse")

                val sqe = response.commandSeq.toInt()
                val commandPacks = packCommand(command, sendToDevice, sqe)

                if (commandPacks.isEmpty()) throw RuntimeException(
                        "empty command")
                for (pack in commandPacks) {

                    if (cancel) break

                    // Each sub-packet is sent at most three times: the do-while sends, waits
                    // subPackTimeout and pre-decrements, so a count of 3 allows attempts at 3, 2
                    // and 1.
                    var count = 3
                    var seccess: Boolean

                    do {
                        println(
                                "XWiFiLink 发送分包:" + sqe + " :: send time=" + System.currentTimeMillis() + " " + commandPacks.indexOf(
                                        pack) + "/" + commandPacks.size + " retry=" + count)

                        session.link.sendTo(pack)

                        seccess = response.await(subPackTimeout)

                    } while (--count > 0 && !seccess)

                    if (!seccess) throw RuntimeException("request fail")

                    val index = commandPacks.indexOf(pack)

                    val _pack = response.subPack

                    if (_pack == null) throw RuntimeException("request fail")

                    // For the last sub-packet the response must report the send as complete; for
                    // the others the acknowledged subPackSqe must be the next index, e.g. after
                    // sending index 0 the device must answer 1.
                    if (index == commandPacks.size - 1) {
                        val sendCompleted = response.sendCompleted()

                        if (!sendCompleted) {
                            throw RuntimeException("request fail")
                        }
                    } else if (index + 1 != _pack.subPackSqe.toInt()) {
                        throw RuntimeException("request fail")
                    }

                }
                // Clears the acknowledgement state so the following waits see only reply
                // sub-packets.
                response.reset()

                // Receive budget: three misses or invalid sub-packets in a row end the loop. Each
                // accepted new sub-packet restores it to three, and duplicates leave it unchanged.
                var count = 3

                while (count > 0 && !cancel) {

                    var retryReplyACKFlag = false

                    val subPack = if (response.await(subPackTimeout)) {
                        response.subPack
                    } else {
                        null
                    }

                    // A missed wait and a sub-packet that disagrees with the earlier ones are
                    // handled alike, by resending the last acknowledgement.
                    if (subPack == null || !isSubPackValid(subPack)) {
                        retryReplyACKFlag = true
                    } else {

                        // Duplicates are detected by subPackSqe alone; only new ones are stored
                        // and acknowledged.
                        if (!isExit(subPack)) {
                            count = 3
                            subPacks.add(subPack)
                            response.reset()

                            println(
                                    "XWiFiLink 回复:seq=" + subPack.sqe + " time=" + System.currentTimeMillis() + "  subPackSqe=" + subPack.subPackSqe + " ")
                            replyACK(session.link, sendToDevice, subPack)
                        } else {
                            println(
                                    "XWiFiLink 重复收到包" + ":seq=" + subPack.sqe + " subPackSqe=" + subPack.subPackSqe)
                            //重复收到就免不用回复了
                            //直接忽略
                        }
                        // Also checked after a duplicate, so completion is tested on every valid
                        // arrival.
                        if (isCompleted()) {
                            //收到最后一个分包
                            onCompleted()
                            successAction?.invoke()
                            return@Runnable
                        }
                    }

                    if (retryReplyACKFlag) {
                        //重试
                        retryReplyACK()
                        count--
                    }

                }

                // Reached when the budget runs out or cancel is set; both cases end as a
                // TimeoutException passed to the error callback.
                throw TimeoutException()

            } catch (e: Exception) {
                // Every failure in the worker ends here. The semaphore is not released on this
                // path, so getResult waits out its own timeout.
                errorAction?.invoke(e)
            }
        }
        // Runs on the shared pool and returns at once; the outcome arrives through the callbacks
        // or getResult.
        threadPool.execute(runnable)
        return this
    }


    /**
     * True when a sub-packet with the same subPackSqe is already stored, whatever its content.
     */
    private fun isExit(subpack: ISubPack): Boolean {
        val subPackSqe = subpack.subPackSqe
        for (subPack in subPacks) {
            if (subPack.subPackSqe == subPackSqe) {
                return true
            }
        }
        return false
    }

    /**
     * The buffer is sized by the first sub-packet's contentLength, and each sub-packet is copied
     * to its own subPackPosition, so arrival order does not matter. The bounds check runs first so
     * every copy fits. Releasing the semaphore wakes getResult.
     */
    private fun onCompleted() {
        var data: ByteArray? = null

        if (subPacks.isEmpty()) {
            throw NullPointerException("data null")
        }

        checkSubPackBounds()

        for (subPack in subPacks) {
            if (data == null) {
                data = ByteArray(subPack.contentLength.toInt())
            }
            val subPackData = subPack.subPackData
            val subPackLength = subPack.subPackLength
            arraycopy(
                    subPackData,
                    0,
                    data,
                    subPack.subPackPosition.toInt(),
                    subPackLength.toInt()
            )
        }
        resultByteArray = data
        semaphore.release()
    }

    /**
     * Rejects sub-packets whose contentLength differs from the first one's, whose range falls
     * outside the content, or whose length exceeds its data; the lengths must also sum to at least
     * contentLength. Example: contentLength 5000 with lengths 2048, 2048 and 904 at positions 0,
     * 2048 and 4096 passes, since 4096 is not above 5000 − 904 and the sum is 5000.
     */
    private fun checkSubPackBounds() {
        val contentLength = subPacks[0].contentLength.toLong()
        var received = 0L
        for (subPack in subPacks) {
            val position = subPack.subPackPosition.toLong()
            val length = subPack.subPackLength.toLong()
            val available = subPack.subPackData?.size ?: 0
            if (subPack.contentLength.toLong() != contentLength || position < 0 || length < 0
                    || length > available || position > contentLength - length) {
                throw RuntimeException("request fail")
            }
            received += length
        }
        if (contentLength < 0 || contentLength > Int.MAX_VALUE || contentLength > received) {
            throw RuntimeException("request fail")
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class,
            InvocationTargetException::class)
    /**
     * Blocks the caller for up to timeout milliseconds. Both onCompleted and cancel release the
     * semaphore, so after cancel resultByteArray may still be null when it is passed to onResult.
     */
    override fun getResult(): T {

        if (!await(timeout)) {
            throw TimeoutException("command time out")
        }

        val result: T = command.onResult(resultByteArray)
                ?: throw RuntimeException("result parsing fail")

        return result

    }

    /**
     * An interrupt while waiting is printed and reported as false, the same as a timeout.
     */
    private fun await(
            timeoutMillions: Long
    ): Boolean {
        var flag = false
        try {
            flag = semaphore.tryAcquire(timeoutMillions, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return flag
    }

    /**
     * Resends the acknowledgement of the most recently stored sub-packet; if nothing is stored
     * yet, the call fails at once.
     */
    private fun retryReplyACK() {
        val session = session ?: throw RuntimeException("no session")

        val sendToDevice = endpoint ?: throw RuntimeException("no endpoint")
        //重试回复
        // 收到的包为空或者contentLength错误
        val subPack1 = if (subPacks.isEmpty()) {
            //没收到任何包也没办法回复了
            throw RuntimeException("request fail")
        } else {
            //重发最后一包ACK
            subPacks.last()
        }

        println(
                "XWiFiLink 重试回复:seq=" + subPack1.sqe + " time=" + System.currentTimeMillis() + "  subPackSqe=" + subPack1.subPackSqe + " ")

        replyACK(session.link, sendToDevice, subPack1)
    }

    /**
     * A contentLength of zero aborts the whole exchange. Otherwise the first sub-packet is always
     * accepted, and later ones must match the last stored one in contentLength, sqe and
     * subPackNum.
     */
    private fun isSubPackValid(subPack: ISubPack): Boolean {

        if (subPack.contentLength == 0.toLong()) {
            throw RuntimeException("no data return")
        }

        if (subPacks.isEmpty()) return true

        val lastSubPack = subPacks.last()

        return lastSubPack.contentLength == subPack.contentLength
                && lastSubPack.sqe == subPack.sqe
                && lastSubPack.subPackNum == subPack.subPackNum
    }

    /**
     * Complete when the number of distinct stored sub-packets equals the subPackNum announced by
     * the first one; e.g. a subPackNum of 3 needs three different subPackSqe values.
     */
    private fun isCompleted(): Boolean {
        if (subPacks.isEmpty()) {
            return false
        } else {
            val firstData = subPacks[0]
            return firstData.subPackNum.toInt() == subPacks.size
        }
    }

    private val semaphore = Semaphore(0)

    /**
     * Checked by the worker between sent sub-packets and between receive waits; cancel also
     * releases the semaphore so a waiting getResult returns.
     */
    private var cancel = false

    override fun cancel() {
        cancel = true

        semaphore.release()
    }

    companion object {
        /**
         * Shared by all instances: at most five exchanges run at once, and the rest queue.
         */
        val threadPool: ExecutorService = Executors.newFixedThreadPool(5)
    }

    private fun replyACK(
            link: ILink, endPoint: IEndPoint?,
            pack: ISubPack
    ) {
        // Reply code from the zero-based subPackSqe: with subPackNum 3, subPackSqe values 0 and 1
        // give 1, since more sub-packets follow; 2 gives 2, the last one; anything larger gives 3.
        val reply = when {
            pack.subPackNum.toInt() > pack.subPackSqe.toInt() + 1 -> 1
            pack.subPackNum.toInt() == pack.subPackSqe.toInt() + 1 -> 2
            else -> 3
        }
        // The acknowledgement frame starts from 31 zero bytes and carries the sequence, the id,
        // subPackSqe plus one and the reply code.
        val subPackPack1 =
                XStationFramePack.from(ByteArray(31))

        subPackPack1.sqe = pack.sqe

        subPackPack1.id = pack.id

        subPackPack1.subPackSeq =
                pack.subPackSqe.plus(1).toShort()

        subPackPack1.contentType =
                1

        subPackPack1.subPackReply = reply.toShort()

        val xLinkHSMessagePack =
                XLinkHSMessagePack().prepare {
                    hwPort = 34
                    // Throws if endPoint is null; execute checks the endpoint before any
                    // acknowledgement is sent.
                    address = endPoint!!.address
                    dataType = 0

                }.invoke {
                    subPackPack1
                }

        link.sendTo(xLinkHSMessagePack)
    }

    /**
     * Splits the command buffer into sub-packs of at most 2048 bytes, each wrapped for the endpoint.
     */
    private fun packCommand(command: XStationCommand<*>, endpoint: IEndPoint?, cmdSqe: Int): List<IPack> {
        if (endpoint == null) {
            throw IllegalArgumentException("not endpoint")
        }
        val buffer = command.buffer
        val length = buffer.size
        val packs = ArrayList<IPack>()
        // Example: a 5000-byte buffer gives lastSize 904 and packNum 3, with chunks at positions
        // 0, 2048 and 4096 holding 2048, 2048 and 904 bytes. For 4096 bytes, lastSize is 0 and
        // packNum is 2, and the loop stops before a short chunk would be needed. An empty buffer
        // yields no packs.
        val lastSize = length % 2048
        val packNum = if (lastSize == 0) length / 2048 else length / 2048 + 1
        var index = 0
        var position = 0
        while (position < length) {
            // Only the final partial chunk has fewer than 2048 bytes left, so only that chunk is
            // sized by lastSize.
            val data = if (length - index * 2048 < 2048) {
                ByteArray(lastSize)
            } else {
                ByteArray(2048)
            }
            arraycopy(buffer, position, data, 0, data.size)
            val framePack = XStationFramePack()
            framePack.subPackData = data
            framePack.subPackLength = data.size.toLong()
            framePack.subPackPosition = position.toLong()
            // Every chunk repeats the whole buffer length, the sequence and packNum; only the
            // data, position and subPackSeq differ.
            framePack.id = command.getCommandId()
            framePack.contentLength = length.toLong()
            framePack.contentType = 1L
            framePack.sqe = cmdSqe
            framePack.subPackReply = 0.toShort()
            framePack.subPackNum = packNum.toShort()
            framePack.subPackSeq = index.toShort()
            packs.add(XLinkHSMessagePack().prepare {
                hwPort = 34
                address = endpoint.address
                dataType = 0
            }.invoke {
                framePack
            })
            index++
            position = 2048 * index
        }
        return packs
    }

}
