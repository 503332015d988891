/*
 * Provides a UDP link: a receive thread reads datagrams from a socket bound to option.localPort,
 * drops those from this machine, takes the sender as the new remote address and appends the bytes
 * to a per-IP Client queue. Each Client runs on a cached thread pool and turns its queue into
 * packs through packResolver, handing them to onReceived with its endpoint. sendTo copies a pack's
 * buffer into one datagram for the remote address, or for the broadcast address at most once every
 * 10 seconds. The shared opened flag is the loop condition of every thread, so open must come
 * before sendTo and close stops them all.
 */
package com.ralranix.agri.operation.session.link.wifi

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.protocol.rc.SocketEndPoint
import com.ralranix.agri.operation.session.util.HexString

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class WiFiLink(val option: WiFiLinkOption) : Link() {

    private var socket: DatagramSocket? = null
    private val DEFAULT_LOCAL_ADDRESS = InetAddress.getByName("192.168.43.1")
    /**
     * Both timestamps start at 0, so the first sendTo goes to the broadcast address and the first
     * received packet triggers a local address check.
     */
    private var remoteAddressInspectTime = 0L
    private var localAddressInspectTime = 0L
    /**
     * Keyed by the sender's hostAddress, so a sender's port is fixed by its first packet.
     */
    private val clients = HashMap<String, Client>()
    private var pool = Executors.newCachedThreadPool()


    /**
     * Set when a packet's source belongs to a local interface; packets from it, or from
     * DEFAULT_LOCAL_ADDRESS, are dropped.
     */
    private var mutableLocalAddress: InetAddress = InetAddress.getByName("192.168.43.1")

    private var opened = false
    private var recvThread: Thread? = null

    inner class Client(val ip: InetAddress, val port: Int) : Runnable {

        val endpoint = SocketEndPoint(ip.address)
        /**
         * Capacity is 1024 * 1024 = 1048576 bytes, filled by the receive thread and drained by
         * this client's resolver.
         */
        val queue = SimpleBlockingQueue(1024 * 1024)

        override fun run() {
            while (opened) {
                try {
                    // Read on every pass, so a resolver set after the client starts is picked up;
                    // until then the loop polls every 500 ms.
                    val resolver = packResolver
                    if (resolver == null) {
                        debug("No data pack adapter")
                        Thread.sleep(500)
                        continue
                    }
                    val pack = resolver.resolver(queue)
                    onReceived(pack, endpoint)
                } catch (e: InterruptedException) {
                    // Clearing opened ends this loop, the receive loop and every other client, and
                    // makes isOpen false.
                    this@WiFiLink.opened = false
                } catch (e: CommandParseException) {
                    val message = e.message
                    if (message != null) {
                        debug(message)
                    } else {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    // A 20 ms pause keeps a failing resolver from spinning; an interrupt during it
                    // ends only this client.
                    if (LinkGlobalSetting.DEBUG) e.printStackTrace()
                    try {
                        Thread.sleep(20)
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }
        }
    }

    override fun open() {
        if (isOpen()) {
            debug("already opened")
            return
        }
        // If binding fails, the exception leaves opened false, so the link stays closed.
        this.socket = DatagramSocket(option.localPort)
        // close shuts the pool down, so a reopen needs a new pool and drops clients tied to the
        // old one.
        if (pool.isShutdown) {
            pool = Executors.newCachedThreadPool()
            clients.clear()
        }
        this.socket?.receiveBufferSize = 4 * 1024 * 1024
        this.opened = true
        this.recvThread = Thread(receiveRunnable)
        this.recvThread?.start()
        debug("WiFiLink is Opened")
    }

    override fun close() {
        // Closing the socket first makes a blocked receive throw SocketException, so the receive
        // thread can reach its loop check; the joins wait at most 100 ms each.
        this.socket?.close()
        this.socket = null
        this.opened = false
        this.recvThread?.interrupt()
        try {
            this.recvThread?.join(100)
        } catch (e: Exception) {
            println("recv thread can not stop")
        }
        pool.shutdown()
        pool.awaitTermination(100, TimeUnit.MILLISECONDS)
        println("close OK")
        debug("WiFiLink is Closed")
    }

    override fun isOpen(): Boolean = opened

    override fun sendTo(pack: IPack) {
        if (!isOpen()) {
            throw IOException("Link is closed")
        }
        var remoteTarget = this.option.remoteAddress
        // every 10 seconds send to the broadcast address instead
        if (System.currentTimeMillis() - this.remoteAddressInspectTime > 10000) {
            // The time is stamped before sending, so a failed broadcast still counts: a call at
            // 10001 ms after the last stamp broadcasts, one at 9999 ms does not.
            this.remoteAddressInspectTime = System.currentTimeMillis()
            remoteTarget = this.option.broadcastAddress
        }
        val remotePort = this.option.remotePort
        val data = pack.getBuffer()

        try {
            write(data, 0, data.size, remoteTarget, remotePort)
            if (LinkGlobalSetting.LOG_DATA)
                debug("send ${data.size} bytes to $remoteTarget:$remotePort : ${HexString.valueOf(data, 0, data.size, " ")}")
        } catch (e: Exception) {
            // Any send failure, including a socket closed meanwhile, is reported as IOException.
            throw IOException(e)
        }
    }

    @Throws(IOException::class)
    private fun write(buffer: ByteArray, start: Int, length: Int, address: InetAddress, port: Int) {
        // The slice is copied so the datagram's data cannot change if the caller's buffer does.
        val data = ByteArray(length)
        System.arraycopy(buffer, start, data, 0, length)
        val packet = DatagramPacket(data, length)

        packet.setData(data, 0, length)
        packet.address = address
        packet.port = port

        this.socket?.send(packet)
    }

    val localAddress get() = mutableLocalAddress

    /**
     * Follows the most recent non-local sender, because the receive thread overwrites
     * option.remoteAddress.
     */
    val remoteAddress get() = option.remoteAddress


    private val receiveRunnable = Runnable {
        // The same buffer serves every receive; bytes are copied into a client queue before the
        // next receive, and longer datagrams are cut to 8192 bytes.
        val buffer = ByteArray(8192)
        while (this@WiFiLink.opened) {
            try {
                val packet = DatagramPacket(buffer, buffer.size)
                this@WiFiLink.socket?.receive(packet)
                debug("recv time: ${System.currentTimeMillis()}")
                val length = packet.length
                if (length == 0) {
                    Thread.sleep(10)
                    continue
                }

                // a packet coming from one of our own interfaces reveals the local address
                if (System.currentTimeMillis() - this@WiFiLink.localAddressInspectTime > 15000) {
                    debug("inspect local address...")
                    // A local source is remembered and dropped without stamping the time, so
                    // checks go on packet by packet until a non-local packet arrives; the next
                    // check comes 15 s later.
                    if (NetworkInterface.getByInetAddress(packet.address) != null) {
                        mutableLocalAddress = packet.address
                        debug("find local address: ${packet.address}")
                        continue
                    }
                    this@WiFiLink.localAddressInspectTime = System.currentTimeMillis()
                }

                // Drops datagrams from this machine, such as its own broadcasts.
                if (packet.address == DEFAULT_LOCAL_ADDRESS || packet.address == mutableLocalAddress) {
                    debug("skip local response")
                    continue
                }

                if (LinkGlobalSetting.LOG_DATA) {
                    debug("${Thread.currentThread()} recv $length bytes from ${packet.address}: ${HexString.valueOf(buffer, 0, length, " ")}")
                }

                // The sender becomes sendTo's target.
                option.remoteAddress = packet.address
                val ip = packet.address.hostAddress

                if (!clients.containsKey(ip)) {
                    val client = Client(packet.address, packet.port)
                    clients[ip] = client
                    if (!pool.isShutdown)
                        pool.submit(client)
                }

                clients[ip]?.let {
                    // Only the first length bytes are queued; the buffer's remainder holds older
                    // data.
                    for (i in 0 until length) {
                        it.queue.put(buffer[i])
                    }
                    debug("put data into client queue")
                }

            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: SocketException) {
                error("Receive Error")
                e.printStackTrace()
            } catch (e: IOException) {
                error("Receive Error~~")
                e.printStackTrace()
                // After an I/O error the thread waits 50 ms; an interrupt during it ends the
                // receive loop.
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
        println("recv thread was exited")
    }
}
