/*
 * Carries packs over an Android USB accessory. open() takes the first attached accessory, opens it
 * through UsbManager and wraps its file descriptor in an input and an output stream. It then
 * starts a receive thread, which copies raw bytes into a shared queue, and a parse thread, which
 * hands that queue to packResolver and passes each decoded pack to onReceived. sendTo writes a
 * pack's bytes straight to the output channel. The volatile opened flag keeps both loops running,
 * and releaseResources tears down the streams, the descriptor and the threads in a fixed order,
 * then empties the queue.
 */
package com.ralranix.agri.operation.session.link.usb

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.ParcelFileDescriptor
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.LinkStatistics
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.protocol.rc.RCPackBufferQueueResolver
import com.ralranix.agri.operation.session.util.HexString
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

class UsbAccessoryLink(val context: Context) : Link() {
    private var manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private var connection: ParcelFileDescriptor? = null
    private var fd: FileDescriptor? = null

    private var inputStream: FileInputStream? = null
    private var outputStream: FileOutputStream? = null

    private var recvThread: Thread? = null
    private var parseThread: Thread? = null

    /**
     * This is the only path from the receive thread to the parse thread. It is cleared after any
     * receive error and on release, which drops bytes left over from a partly received frame.
     */
    private val receivedQueue = SimpleBlockingQueue(SIZE_BUFFER)

    /**
     * It is written by open, close and both worker threads, and read by loops on other threads.
     * Volatile makes a change from one thread visible, so the loops stop.
     */
    @Volatile
    private var opened: Boolean = false

    interface OnLogListener {
        fun onLog(message: String)
    }

    private var onLogListener: OnLogListener? = null

    init {
        dataPackAdapter = RCPackBufferQueueResolver()
    }

    /**
     * Each message is prefixed with this instance's hash code, so output from several links can be
     * told apart. The message also goes to the log listener, if one is set.
     */
    override fun debug(message: String) {
        val m = "@${hashCode()}: $message"
        super.debug(m)
        onLogListener?.onLog(m)
    }

    @Throws(Exception::class)
    override fun open() {
        // The statistics are reset even when the link is already open, because the reset runs
        // before the early return.
        statistics.reset()
        debug("open usb_accessory_link")
        if (opened) {
            debug("link has already opened")
            return
        }
        // A leftover descriptor is closed before reopening. The reference itself is replaced by
        // the assignment below.
        if (connection != null) {
            this.connection?.close()
            println("usb accessory connection is opened")
        }
        try {
            val accessory = getAccessory() ?: throw LinkIOException("no usb accessory", LinkIOException.ERROR_NO_ACCESSORY)
            debug("open usb accessory")
            // Any exception from openAccessory is reported as the no-permission error. A null
            // return is handled separately just after.
            connection = try {
                manager.openAccessory(accessory)
            } catch (e: Exception) {
                throw LinkIOException("accessory no permission", e, LinkIOException.ERROR_ACCESSORY_NO_PERMISSION)
            }
            if (connection == null) {
                debug("usb accessory open fail, connection is null")
                throw LinkIOException("usb accessory open fail, connection is null", LinkIOException.ERROR_OPEN_ACCESSORY_FAILT)
            }
            debug("init streams")
            fd = connection?.fileDescriptor
            // Both streams share the one descriptor. The receive thread reads through the input
            // stream, and sendTo writes through the output stream.
            inputStream = FileInputStream(fd)
            outputStream = FileOutputStream(fd)

            // This must be set before the threads start, because both loops exit at once while
            // opened is false.
            opened = true

            recvThread = Thread(receiveRunnable)
            recvThread?.start()
            debug("start data receive thread")


            parseThread = Thread(parseRunnable)
            parseThread?.start()
            debug("start data parse thread")
            Thread.sleep(200)
            debug("open usb_accessory_link ok")
        } catch (e: Exception) {
            opened = false
            releaseResources()
            throw e
        }
    }

    override fun close() {
        debug("close usb_accessory_link")
        opened = false
        releaseResources()
        debug("close usb_accessory_link ok")

    }

    override fun isOpen(): Boolean {
        return opened
    }

    /**
     * When the link is closed, the pack is dropped with no error. A write failure adds to the send
     * error count and is rethrown wrapped in IOException.
     */
    override fun sendTo(pack: IPack) {
        if (!isOpen()) {
            return
        }
        val d = pack.buffer
        try {
            writeRaw(d, 0, d.size)
            statistics.counterSend++
            statistics.counterSendBytes += d.size
            statistics.update()
            if (LinkGlobalSetting.LOG_DATA) {
                debug("send ${d.size} bytes: ${HexString.valueOf(d)}")
            }
        } catch (e: Exception) {
            statistics.counterSendErrors++
            statistics.update()
            throw IOException(e)
        }
    }

    /**
     * It returns this, so the call can be chained after the constructor.
     */
    fun setOnLogListener(onLogListener: OnLogListener): UsbAccessoryLink {
        this.onLogListener = onLogListener
        return this
    }

    /**
     * Only the first accessory is used. It returns null when the list is null or empty.
     */
    private fun getAccessory(): UsbAccessory? {

        val accessoryList = manager.accessoryList
        if (accessoryList != null) {
            if (accessoryList.isNotEmpty()) {
                return accessoryList[0]
            } else {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * Streams and the descriptor are closed before the threads are interrupted and joined. The
     * parse thread is stopped before the receive thread.
     */
    private fun releaseResources() {
        debug("release resources")

        if (inputStream != null) {
            try {
                inputStream?.channel?.close()
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                inputStream = null
            }
        }

        if (outputStream != null) {
            try {
                outputStream?.channel?.close()
                outputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                outputStream = null
            }
        }

        if (connection != null) {
            try {
                connection?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection = null
            }
        }

        if (parseThread != null) {
            parseThread?.interrupt()
            try {
                parseThread?.join()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                parseThread = null
            }
        }

        if (recvThread != null) {
            debug("stop recv thread")
            recvThread?.interrupt()

            try {
                // releaseResources can run on the receive thread itself, from its error path. A
                // thread that joins itself would wait forever, so the join is skipped in that
                // case.
                if (recvThread !== Thread.currentThread()) recvThread?.join()
                debug("stop recv thread OK")
            } catch (e: Exception) {
                e.printStackTrace()
                debug("stop recv thread Fail")
            } finally {
                recvThread = null
            }
        }

        receivedQueue.clear()

        debug("release resources ok")
    }

    @Throws(Exception::class)
    private fun writeRaw(buffer: ByteArray, start: Int, length: Int) {
        // The wrapped buffer's position is start and its limit is start plus length, so only that
        // slice is written.
        val buf = ByteBuffer.wrap(buffer, start, length)
        outputStream?.channel?.write(buf)
    }

    companion object {
        /**
         * This size sets both the queue's capacity argument and the size of each read.
         */
        private const val SIZE_BUFFER = 4096 * 1
    }

    private val parseRunnable = object : Runnable {
        override fun run() {
            // Each pass asks the resolver for one pack from the queue. An interrupt from
            // releaseResources clears opened, which also ends the receive loop. A
            // CommandParseException is logged and parsing goes on. Any other exception, including
            // a missing resolver, causes a 1 ms pause and a retry, and an interrupt during that
            // pause ends the loop.
            while (opened) {
                try {
                    val pr = packResolver
                    if (pr != null) {
                        val pack = pr.resolver(receivedQueue)
                        onReceived(pack)
                    } else {
                        throw IllegalArgumentException("No data pack adapter")
                    }
                } catch (e: InterruptedException) {
                    opened = false
                } catch (e: CommandParseException) {
                    if (e.message != null) {
                        debug("${e.message}")
                    } else {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    if (LinkGlobalSetting.DEBUG) {
                        e.printStackTrace()
                    }
                    try {
                        Thread.sleep(1)
                    } catch (e1: InterruptedException) {
                        break
                    }
                }
            }
        }
    }
    private val receiveRunnable = object : Runnable {
        override fun run() {
            val bufferRaw = ByteArray(SIZE_BUFFER)
            // The input stream is taken once, at start, and the thread ends at once if it is null.
            val fis = inputStream ?: return
            val fileChannel = fis.channel;
            var counterEOF = 0
            while (opened) {
                try {
                    // An interrupt during this sleep is not an IOException. It falls into the
                    // catch, which clears the queue and counts an error, and the loop continues
                    // while opened is true.
                    Thread.sleep(5)

                    // A new buffer of 4096 bytes is made on each pass. For example, if read
                    // returns 300, then 300 bytes are copied into bufferRaw, recv rises by 1 and
                    // the byte count by 300, and 300 bytes are put into the queue. A result of 0
                    // or -1 skips the pass.
                    val byteBuffer = ByteBuffer.allocate(bufferRaw.size)
                    val result = fileChannel.read(byteBuffer)
                    if (result <= 0) {
                        continue
                    }
                    byteBuffer.position(0)
                    byteBuffer.get(bufferRaw, 0, result)

                    statistics.counterRecv++
                    statistics.counterRecvBytes += result
                    statistics.update()
                    if (LinkGlobalSetting.LOG_DATA) {
                        debug("recv $result bytes: ${HexString.valueOf(bufferRaw, 0, result, " ")}")
                    }
                    if (LinkGlobalSetting.LOG_STATISTICS) {
                        debug("statistics: $statistics")
                    }
                    for(index in 0 until result){
                        receivedQueue.put(bufferRaw[index])
                    }
                } catch (e: Exception) {
                    // counterEOF is never reset after a successful read, so the eleventh
                    // IOException ends the thread even if the failures were not in a row. In that
                    // case it clears opened and releases everything from this thread.
                    if (e is IOException) {
                        debug("WTF")
                        counterEOF++
                        if (counterEOF > 10) {
                            opened = false
                            releaseResources()
                            break
                        }
                    }
                    receivedQueue.clear()
                    debug("receive thread error: ${e.toString()},${e.message}")
                    statistics.counterRecvErrors++
                    statistics.update()
                }
            }
            debug("receive thread exited")
        }
    }
}
