/*
 * Runs a Bluetooth RFCOMM connection through two threads that live while the opened flag is set.
 * One copies socket bytes into a 4096-byte blocking queue; the other pulls packs out of that queue
 * with the link's resolver and hands each to onReceived. open connects, clears the queue and
 * starts both threads, and close clears the flag, closes the socket and interrupts both threads. A
 * failed read or the end of the stream clears the flag from the receive side. After that, isOpen
 * reports false and sends are dropped until open runs again.
 */
package com.ralranix.agri.operation.session.link.bt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException
import java.util.UUID

/**
 * Link over a Bluetooth serial (SPP/RFCOMM) socket to a paired device, such as the RTK base
 * station. A receive thread queues the bytes; a parse thread cuts them into packs with the
 * [dataPackAdapter] and hands them on.
 */
@SuppressLint("MissingPermission")
class BluetoothLink(val context: Context, val device: BluetoothDevice) : Link() {

    companion object {
        /** The Serial Port Profile service. */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        /**
         * Serves as both the read buffer size and the queue capacity, so one full read fits into
         * an empty queue.
         */
        private const val SIZE_BUFFER = 4096
    }

    private var socket: BluetoothSocket? = null
    @Volatile
    private var opened = false
    private val receivedQueue = SimpleBlockingQueue(SIZE_BUFFER)
    private var recvThread: Thread? = null
    private var parseThread: Thread? = null

    @Throws(IOException::class)
    override fun open() {
        // Counters are cleared on every call, even one that returns early because the link is
        // already open.
        statistics.reset()
        if (opened) {
            debug("link has already opened")
            return
        }
        // A socket left behind by a connection that the receive thread ended is closed first,
        // along with its threads.
        if (socket != null) {
            close()
        }
        debug("connect ${device.address}")
        val s = device.createRfcommSocketToServiceRecord(SPP_UUID)
        try {
            s.connect()
        } catch (e: IOException) {
            try {
                s.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
        socket = s
        // Bytes queued from a previous connection must not be parsed into the new connection's
        // packs.
        receivedQueue.clear()
        // Set before the threads start, since each loop runs only while it is true.
        opened = true
        recvThread = Thread(receiveRunnable).also { it.start() }
        parseThread = Thread(parseRunnable).also { it.start() }
        debug("bluetooth link opened")
    }

    override fun close() {
        // Cleared first so both loops stop at their next check. Closing the socket ends a read
        // blocked at that moment, which the receive loop counts as one receive error. The
        // interrupts wake threads blocked on the queue.
        opened = false
        try {
            socket?.close()
        } catch (e: IOException) {
            debug("close error: ${e.message}")
        }
        socket = null
        recvThread?.interrupt()
        parseThread?.interrupt()
        recvThread = null
        parseThread = null
        debug("bluetooth link closed")
    }

    override fun isOpen(): Boolean = opened && socket?.isConnected == true

    /** Dropped while closed; a write failure is counted and rethrown as IOException. */
    override fun sendTo(pack: IPack) {
        if (!isOpen()) {
            return
        }
        val data = pack.buffer
        try {
            val out = socket!!.outputStream
            out.write(data)
            out.flush()
            statistics.counterSend++
            statistics.counterSendBytes += data.size
            statistics.update()
            if (LinkGlobalSetting.LOG_DATA) {
                debug("send ${data.size} bytes: ${HexString.valueOf(data)}")
            }
        } catch (e: Exception) {
            statistics.counterSendErrors++
            statistics.update()
            throw IOException(e)
        }
    }

    private val receiveRunnable = Runnable {
        val buffer = ByteArray(SIZE_BUFFER)
        val input = try {
            socket?.inputStream
        } catch (e: IOException) {
            null
        } ?: return@Runnable
        while (opened) {
            try {
                val n = input.read(buffer)
                if (n < 0) {
                    // The remote side went away.
                    opened = false
                    break
                }
                if (n == 0) continue
                statistics.counterRecv++
                statistics.counterRecvBytes += n
                statistics.update()
                if (LinkGlobalSetting.LOG_DATA) {
                    debug("recv $n bytes: ${HexString.valueOf(buffer, 0, n, " ")}")
                }
                // Bytes go in one at a time, and put blocks while the queue is full, so reading
                // pauses until the parse thread drains it. For example, with 1000 bytes already
                // queued, a 4096-byte read blocks after 3096 puts.
                for (i in 0 until n) {
                    receivedQueue.put(buffer[i])
                }
            } catch (e: InterruptedException) {
                break
            } catch (e: IOException) {
                statistics.counterRecvErrors++
                statistics.update()
                debug("receive error: ${e.message}")
                opened = false
                break
            }
        }
        debug("receive thread exited")
    }

    private val parseRunnable = Runnable {
        while (opened) {
            try {
                // The resolver is fetched on every pass, so one set after open is picked up. With
                // none set, each pass falls into the generic handler below and retries after 1 ms.
                val resolver = packResolver ?: throw IllegalArgumentException("No data pack adapter")
                onReceived(resolver.resolver(receivedQueue))
            } catch (e: InterruptedException) {
                break
            } catch (e: CommandParseException) {
                debug(e.message ?: "parse error")
            } catch (e: Exception) {
                if (LinkGlobalSetting.DEBUG) e.printStackTrace()
                try {
                    Thread.sleep(1)
                } catch (e1: InterruptedException) {
                    break
                }
            }
        }
    }
}
