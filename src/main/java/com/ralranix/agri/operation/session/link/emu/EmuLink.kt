/*
 * Carries packs over UDP between the local and remote endpoints of an EmuLinkOption. open binds a
 * DatagramSocket to the local port and starts a receiver thread and a parser thread. The receiver
 * either delivers each datagram as a RawBufferPack or, when a packResolver is set, queues its
 * bytes for the parser. Both threads loop while the opened flag stays set. close clears that flag.
 */
package com.ralranix.agri.operation.session.link.emu

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.util.HexString

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket

class EmuLink(private val linkOption: EmuLinkOption) : Link() {

    private var socket: DatagramSocket? = null

    /**
     * The receiver thread is created anew by each open(), so the link can be closed and opened
     * again.
     */
    private var receiverThread: Thread = Thread()

    /** Received bytes waiting for the pack resolver, when one is set; cut into packs by parseThread. */
    private val receivedQueue = SimpleBlockingQueue(64 * 1024)
    private var parseThread: Thread = Thread()

    private var opened: Boolean = false

    override fun open() {
        if (isOpen()) {
            throw IOException("already opened")
        }
        // Both endpoints must be set: local gives the port to bind, and sendTo reads remote.
        if (!linkOption.isInited()) {
            throw RuntimeException("EmuLinkOption not init")
        }
        val localEp = linkOption.local!!
        val port = localEp.port
        socket = DatagramSocket(port)
        opened = true
        receiverThread = Thread(receiveRunnable)
        receiverThread.start()
        parseThread = Thread(parseRunnable)
        parseThread.start()
    }

    private val receiveRunnable = Runnable {
        // The same 256-byte buffer is reused for every datagram. DatagramPacket drops bytes beyond
        // 256, and only rp.length bytes are copied out before the next receive overwrites it.
        val rBytes = ByteArray(256)
        while (isOpen()) {
            try {
                val rp = DatagramPacket(rBytes, rBytes.size)
                socket?.receive(rp)
                var rLen = rp.length
                if (rLen == 0) {
                    Thread.sleep(10)
                    continue
                }
                val data = rBytes.copyOfRange(0, rLen)
                if (LinkGlobalSetting.DEBUG) {
                    debug("recv ${rLen} bytes: ${HexString.valueOf(data)}")
                }
                // Data is handed on as raw packs when no packResolver is set. Otherwise it is
                // queued for the resolver, which parseThread runs.
                if (packResolver == null) {
                    onReceived(RawBufferPack(data))
                } else {
                    data.forEach { receivedQueue.put(it) }
                }
            } catch (e: IOException) {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
    }

    private val parseRunnable = Runnable {
        while (isOpen()) {
            try {
                // The resolver is read once, so the null check and the call use the same object.
                // With none set, the thread checks again every 500 ms.
                val resolver = packResolver
                if (resolver == null) {
                    Thread.sleep(500)
                    continue
                }
                onReceived(resolver.resolver(receivedQueue))
            } catch (e: InterruptedException) {
                break
            } catch (e: Exception) {
                if (LinkGlobalSetting.DEBUG) e.printStackTrace()
            }
        }
    }

    override fun close() {
        socket?.close()
        socket = null
        opened = false
        // opened is cleared before the interrupts, so both loops stop when they wake. Only the
        // receiver is joined, for at most 10 ms.
        receiverThread.interrupt()
        parseThread.interrupt()
        try {
            receiverThread.join(10)
        } catch (e: Exception) {
        }
    }

    override fun isOpen(): Boolean {
        return opened
    }

    override fun sendTo(pack: IPack) {
        if (!isOpen()) {
            throw IOException("Link is closed")
        }
        val data = pack.buffer
        try {
            write(data, 0, data.size, linkOption.remote!!)
            if (LinkGlobalSetting.DEBUG) {
                debug("send ${data.size} bytes: ${HexString.valueOf(data)}")
            }
        } catch (e: Exception) {
            // Any failure, including a missing remote endpoint, reaches the caller as an
            // IOException.
            throw IOException(e)
        }
    }


    /**
     * Copies byteCount bytes from offset into a new array and sends them as one datagram to
     * address; nothing is sent while socket is null.
     */
    private fun write(buffer: ByteArray, offset: Int, byteCount: Int, address: EmuEndPoint) {
        val dst = ByteArray(byteCount).apply {
            buffer.copyInto(this, 0, offset, offset + byteCount)
        }
        var rp = DatagramPacket(dst, byteCount)
        rp.setData(dst, 0, byteCount)
        rp.address = address.ip
        rp.port = address.port
        socket?.send(rp)
    }

}
