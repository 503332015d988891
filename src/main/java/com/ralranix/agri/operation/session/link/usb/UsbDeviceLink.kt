/*
 * Connects to a USB device matched by vendor and product id, claims its second interface and
 * exchanges bytes over two bulk endpoints. open() starts two worker threads that share the opened
 * flag and receivedQueue. The receive thread copies each bulk read into the queue byte by byte.
 * The parse thread hands that queue to the pack resolver set in init and passes each resolved
 * command to onReceived. sendTo writes a pack's buffer to the out endpoint while the link is open,
 * and close(), repeated read failures or a failed open all clear the flag and go through
 * releaseResources.
 */
package com.ralranix.agri.operation.session.link.usb

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.util.Log

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.protocol.rc.RCPackBufferQueueResolver
import com.ralranix.agri.operation.session.util.HexString

import java.io.IOException

/**
 * The link can be opened again after close, because releaseResources nulls the connection and both
 * threads, and each open builds new threads from the same runnables and resets statistics.
 */
class UsbDeviceLink(val context: Context, val option: Option = Option()) : Link() {
    interface OnLogListener {
        fun onLog(message: String)
    }

    private var recvThread: Thread? = null
    private var parseThread: Thread? = null

    private var connection: UsbDeviceConnection? = null
    private var endPointIn: UsbEndpoint? = null
    private var endPointOut: UsbEndpoint? = null
    private var onLogListener: OnLogListener? = null

    /**
     * The caller's thread and both worker threads write this flag, and both loops read it, so
     * volatile makes a false value written anywhere visible to the loops, which then stop after
     * their current pass.
     */
    @Volatile
    private var opened = false
    /**
     * Bytes pass from the receive thread to the parse thread only through this queue; it is
     * cleared after any receive error and on release, dropping partly received data.
     */
    private val receivedQueue: SimpleBlockingQueue = SimpleBlockingQueue(4096)

    init {
        // Set once at construction; if packResolver were null, each parse pass would throw into
        // the generic handler, sleep 1 ms and retry.
        setDataPackAdapter(RCPackBufferQueueResolver())
    }

    private val receiveRunnable: Runnable = Runnable {
        val buf = ByteArray(4096)
        // Counts consecutive IOExceptions; any read that returns data resets it.
        var continuesErrorCounter = 0

        // Each readRaw call waits at most 1000 ms, so the loop rechecks opened at least about that
        // often even when no data arrives.
        while (opened) {
            try {
                val nReceived = readRaw(buf, 0, buf.size)

                // bulkTransfer returns a negative value on failure and 0 for nothing read. A
                // failure, such as every read once the device is gone, counts as an error below.
                if (nReceived < 0) {
                    throw IOException("bulk transfer failed: $nReceived")
                }
                if (nReceived > 0) {
                    continuesErrorCounter = 0
                    statistics.counterRecv++
                    statistics.counterRecvBytes += nReceived
                    statistics.update()

                    if (LinkGlobalSetting.LOG_DATA) {
                        debug("recv $nReceived bytes: ${HexString.valueOf(buf, 0, nReceived, " ")}")
                    }

                    if (LinkGlobalSetting.LOG_STATISTICS) {
                        debug("statistics: $statistics")
                    }

                    // Only the first nReceived bytes are queued; a 64-byte read puts buf[0]
                    // through buf[63], although buf holds 4096.
                    for (i in 0 until nReceived) {
                        receivedQueue.put(buf[i])
                    }
                } else {
                    if (LinkGlobalSetting.LOG_DATA) {
                        debug("recv $nReceived bytes")
                    }
                }

            } catch (e: Exception) {
                // Only IOExceptions count toward the limit, and a successful read resets the
                // counter. So eleven IOExceptions in a row close the link from this thread.
                if (e is IOException) {
                    debug("WTF")
                    continuesErrorCounter++
                    if (continuesErrorCounter > 10) {
                        // Clearing the flag here also ends the parse loop at its next check.
                        opened = false
                        // This runs on the receive thread, so releaseResources skips joining it.
                        releaseResources()
                        break
                    }
                }
                // Any exception, not only an IOException, clears the queue, so the resolver starts
                // fresh on later bytes.
                receivedQueue.clear()
                debug("receive thread error: " + e.toString() + "," + e.message)
                statistics.counterRecvErrors++
                statistics.update()
            }
        }

        debug("receive thread exited")
    }

    private val parseRunnable = object : Runnable {
        override fun run() {
            while (opened) {
                try {
                    // The resolver consumes bytes from the shared queue and returns one command
                    // per call.
                    val dataPackAdapter = packResolver ?: throw IllegalArgumentException("No data pack adapter");
                    val command = dataPackAdapter.resolver(receivedQueue)

                    onReceived(command)
                } catch (e: InterruptedException) {
                    opened = false
                    break
                } catch (e: CommandParseException) {
                    val message = e.message
                    if (message != null) {
                        debug(message)
                    } else {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    if (LinkGlobalSetting.DEBUG) {
                        e.printStackTrace()
                    }

                    // The 1 ms pause keeps a repeating failure from spinning the thread, and an
                    // interrupt during the pause ends the loop.
                    try {
                        Thread.sleep(1L)
                    } catch (ex: InterruptedException) {
                        break
                    }
                }
            }
        }
    }

    override fun close() {
        debug("close usb_device_link")

        // The flag is cleared before releasing so both loops exit and the joins in
        // releaseResources can return.
        opened = false
        releaseResources()

        debug("close usb_device_link ok")
    }

    override fun isOpen(): Boolean {
        return opened
    }

    override fun debug(message: String) {
        // The instance hash tells apart log lines from several links.
        val M = "@${this.hashCode()}: $message"

        super.debug(M)
        if (onLogListener != null) {
            onLogListener!!.onLog(M)
        }
    }

    override fun open() {
        statistics.reset()
        debug("Open USB Device Link")
        // "usb" is the value of Context.USB_SERVICE; the manager is fetched even when the link is
        // already open.
        val usbManager = context.getSystemService("usb") as UsbManager
        if (opened) {
            debug("link has already opened")
            return
        }

        // A connection left from an earlier open is closed here; openDevice below replaces the
        // reference.
        if (connection != null) {
            connection!!.close()
            println("usb device connection is opened")
        }

        var selectedDevice: UsbDevice? = null
        // Every device is checked, so when several match, the last one in the map is used.
        for (device in usbManager.deviceList.values) {
            if (device.vendorId == option.vendorId && device.productId == option.productId) {
                selectedDevice = device
            }
        }

        if (selectedDevice == null) {
            throw LinkIOException("usb device is not found", 4005)
        }

        if (!usbManager.hasPermission(selectedDevice)) {
            throw LinkIOException("usb device has not permission", 4005)
        }

        if (selectedDevice.interfaceCount == 0) {
            throw LinkIOException("usb device has not interface", 4005)
        }

        // This loop only logs each interface and endpoint and selects nothing.
        for (i in 0 until selectedDevice.interfaceCount) {
            val usbInterface = selectedDevice.getInterface(i)
            Log.d("usb_device_link", "interface[$i]: id=${usbInterface.id}, endpoint_count=${usbInterface.endpointCount}")

            for (j in 0 until usbInterface.endpointCount) {
                val ep = usbInterface.getEndpoint(j)
                Log.d("usb_device_link", "    endpoint[$j]: number=${ep.endpointNumber}, type=${getUsbEndPointTypeString(ep.type)}, direction=${getUsbDirString(ep.direction)}")
            }
        }
        try {
            debug("open usb device, $selectedDevice")
            connection = usbManager.openDevice(selectedDevice)
        } catch (e1: Exception) {
            opened = false
            releaseResources()
            throw LinkIOException("no permission", e1, 4005);
        }

        try {
            if (connection == null) {
                debug("usb device open fail, connection is null")
                throw LinkIOException("usb device open fail, connection is null", 4006)
            }

            // Interface index 1 is claimed with force set to true, which detaches any kernel
            // driver bound to it; its endpoint 0 is used for output and endpoint 1 for input.
            val usbInterface = selectedDevice.getInterface(1)
            if (connection?.claimInterface(usbInterface, true) == true) {
                endPointOut = usbInterface.getEndpoint(0)
                endPointIn = usbInterface.getEndpoint(1)

                // The flag must be true before the threads start, or both loops would exit at
                // once.
                opened = true

                recvThread = Thread(receiveRunnable)
                recvThread!!.name = "usbrecv"
                recvThread?.start()
                debug("start data receive thread")

                parseThread = Thread(parseRunnable)
                parseThread!!.name = "usbparse"
                parseThread?.start()
                debug("start data parse thread")

                debug("open usb device OK")
            } else {
                throw LinkIOException("usb device claim interface fail", 4006)
            }

        } catch (e: Exception) {
            // Any failure after openDevice, including a failed claim, releases the connection and
            // threads before the exception is rethrown unchanged.
            opened = false
            releaseResources()
            throw e
        }
    }

    /**
     * 0 and 128 are the values of UsbConstants.USB_DIR_OUT and USB_DIR_IN.
     */
    fun getUsbDirString(direction: Int): String {
        return when (direction) {
            0 -> "USB_DIR_OUT"
            128 -> "USB_DIR_IN"
            else -> "Unknown($direction)"
        }
    }

    /**
     * Get endpoint type string
     * @param direction endpoint type
     * @return endpoint type string
     */
    fun getUsbEndPointTypeString(direction: Int): String {
        /**
         * 0：控制端点。
         * 1：同步数据端点。
         * 2：批量数据端点。
         * 3：中断端点。
         */
        return when (direction) {
            0 -> "XFER_CONTROL"
            1 -> "XFER_ISOC"
            2 -> "XFER_BULK"
            3 -> "XFER_INT"
            else -> "Unknown($direction)"
        }
    }

    override fun sendTo(pack: IPack) {
        // Sends on a closed link are dropped without an error and without touching statistics.
        if (!isOpen()) {
            return
        }

        val cmd = pack.buffer

        try {
            // Statistics add the full buffer size whatever count writeRaw returns.
            val nSent: Int = writeRaw(cmd, 0, cmd.size)

            statistics.counterSend++
            statistics.counterSendBytes += cmd.size
            statistics.update()

            if (LinkGlobalSetting.LOG_DATA) {
                debug("send $nSent bytes: ${HexString.valueOf(cmd)}")
            }
        } catch (e: Exception) {
            statistics.counterSendErrors++
            statistics.update()
            // Any failure is counted, then rethrown as an IOException that wraps the cause.
            throw IOException(e)
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setOnLogListener(onLogListener: OnLogListener): UsbDeviceLink {
        this.onLogListener = onLogListener;
        return this;
    }

    /**
     * The order is: close the connection, then interrupt and join the parse thread, then the
     * receive thread, then clear the queue. It runs from close(), from a failed open and from the
     * receive thread itself.
     */
    private fun releaseResources() {
        debug("release resources")

        // close connection
        try {
            connection?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection = null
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

        // stop receive thread
        if (recvThread != null) {
            debug("stop recv thread")
            recvThread?.interrupt()

            try {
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

    private fun readRaw(buf: ByteArray, start: Int, size: Int): Int {
        val connection = connection
        val rcpEndpointIn = endPointIn
        if (connection != null && rcpEndpointIn != null) {
            // The 1000 ms timeout bounds each wait; without a connection or endpoint the method
            // returns 0, which the receive loop treats as an empty read.
            return connection.bulkTransfer(rcpEndpointIn, buf, start, size, 1000)
        }
        return 0
    }

    private fun writeRaw(buffer: ByteArray?, offset: Int, size: Int): Int {
        val connection = connection
        val rcpEndpointOut = endPointOut
        if (connection != null && rcpEndpointOut != null) {
            // Writes the whole range in one bulk transfer with a 1000 ms timeout and returns its
            // result; without a connection or endpoint nothing is sent and 0 is returned.
            return connection.bulkTransfer(rcpEndpointOut, buffer, offset, size, 1000)
        }
        return 0
    }

    class Option {
        /**
         * These defaults apply when no Option is passed; both ids are mutable and are read only
         * when open() searches the device list.
         */
        var vendorId: Int = 0x0483
        var productId: Int = 0x5740
    }
}
