/*
 * Runs a TCP server that accepts device connections and turns their byte stream into parsed packs.
 * An accept thread makes the newest socket the single current client and starts one Client worker
 * per remote host address. A receive thread reads only from that current socket and pushes each
 * byte into the matching worker's queue. Each worker pulls packs through the resolver and passes
 * them to onReceived with the sender's endpoint. open must come first; sendTo and sendHeartbeat
 * write to the current socket, and close stops both threads.
 */
package com.ralranix.agri.operation.session.link.wifi

import android.util.Log

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.exception.CommandParseException
import com.ralranix.agri.operation.session.exception.TCPLinkCloseException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.protocol.rc.SocketEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPackBufferQueueResolver

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.Executors

/**
 * 链路设备 TCP 服务端
 * 每个客户端地址会建立一个队列，
 * Client 只进行接收分包和数据处理并分发 数据
 */
class TCPLink(val option: TCPLinkOption) : Link() {
    /**
     * Output goes to both logcat and FileLogger, so the file copy is written only after
     * FileLogger.init has run.
     */
    override fun debug(message: String) {
        Log.d("TCPLink", message)
        FileLogger.log(message)
    }

    override fun error(message: String) {
        Log.e("TCPLink", message)
        FileLogger.log(message)
    }

    /**
     * Sets the pack adapter at construction, before open can start any worker.
     */
    init {
        this.setDataPackAdapter(XLinkHSPackBufferQueueResolver())
    }

    /**
     * 客户端通道
     */
    inner class Client(address: InetAddress) : Runnable {
        /**
         * The endpoint is built from the raw address bytes, so all connections from one host share
         * it.
         */
        private val endpoint = SocketEndPoint(data = address.address)
        /**
         * Byte buffer between the receive thread, which puts raw bytes in, and the resolver, which
         * consumes them here; its capacity is 32768.
         */
        val queue = SimpleBlockingQueue(32768)
        override fun run() {
            // Loops until close clears opened. An InterruptedException ends the loop at once,
            // parse errors are logged and the loop goes on, and other errors are printed only in
            // debug mode.
            while (opened)
                try {
                    val adapter = packResolver
                    if (adapter == null) {
                        Thread.sleep(500)
                        continue
                    }

                    val data = adapter.resolver(queue)
                    this@TCPLink.onReceived(data, endpoint)
                } catch (e: InterruptedException) {
                    break
                } catch (e: CommandParseException) {
                    e.message?.let {
                        debug(it)
                    } ?: run {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    if (LinkGlobalSetting.DEBUG) {
                        e.printStackTrace()
                    }
                }
        }
    }

    /**
     * Keyed by host address string, so a reconnect from the same host reuses its worker and queue
     * instead of starting another.
     */
    private val clients = hashMapOf<String, Client>()

    private var opened = false
    private var clientSocket: Socket? = null
    private var serverSocket: ServerSocket? = null

    private val pool = Executors.newCachedThreadPool()

    /**
     * 接受线程
     */
    private val acceptRunnable = object : Runnable {
        override fun run() {
            try {
                // Binding happens on this thread, so if the port is already in use the outer catch
                // ends the thread and no connection is ever accepted.
                serverSocket = ServerSocket(option.localPort)
                serverSocket?.let { server ->

                    debug("Server start: port=${option.localPort}")
                    while (opened)
                        try {
                            // 获取客户端Socket
                            val socket = server.accept()
                            // Urgent bytes received from the peer are delivered inline, so they
                            // reach the client queue like ordinary data.
                            socket.oobInline = true
                            debug("Accept: ${socket.inetAddress.hostAddress}")
                            var client = clients[socket.inetAddress.hostAddress]
                            if (client == null) {
                                client = Client(socket.inetAddress)
                                clients[socket.inetAddress.hostAddress] = client
                                pool.submit(client)
                            }

                            try {
                                // A new connection replaces the current one. The previous socket
                                // is closed so the receive thread's pending read on it fails and
                                // the thread moves on to the new socket.
                                if (clientSocket != null && clientSocket != socket) {
                                    val oldSocket = clientSocket
                                    clientSocket = socket
                                    debug("Change Socket: ${socket.inetAddress}")
                                    debug("Close Old Socket: ${oldSocket!!.inetAddress}")
                                    oldSocket.close()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Assigned again outside the try so the first connection, when
                            // clientSocket is still null, also becomes current.
                            clientSocket = socket

                        } catch (e: Exception) {
                            error("**** Accept Error *****")
                            error(e.message.toString())
                            e.printStackTrace()
                        }
                }
            } catch (e: Exception) {
                error("**** Accept Thread Error *****")
                error(e.message.toString())
                e.printStackTrace()
            }
        }
    }

    /**
     * 接收线程
     */
    private val receiverRunnable = object : Runnable {
        override fun run() {
            try {
                // One 64 KiB buffer is reused for every read; only the first length bytes are
                // valid each time.
                val buffer = ByteArray(65536)
                while (opened) {

                    val socket = clientSocket
                    if (socket == null) {
                        Thread.sleep(500)
                        continue
                    }
                    // 获取客户端发送数据流并放入对应客户端队列
                    try {
                        val intputStream = socket.getInputStream()
                        val length = intputStream.read(buffer, 0, buffer.size)
                        if (length > 0) {
                            val endpoint = socket.inetAddress
                            option.remoteIP = endpoint
                            debug("Recv $length bytes from $endpoint")

                            // Bytes from a host with no registered Client are dropped.
                            clients[endpoint.hostAddress]?.let { client ->
                                for (i in 0 until length) {
                                    client.queue.put(buffer[i])
                                }
                            }
                        } else if (length < 0) {
                            // End of stream means the peer closed, so the socket is closed and
                            // cleared, unless accept has already swapped in a newer one.
                            socket.close()
                            if (clientSocket === socket) clientSocket = null
                        }
                    } catch (e: Exception) {
                        error("**** Recv Thread Error *****")
                        e.printStackTrace()
                        try {
                            socket.close()
                        } catch (e2: Exception) {
                            error(e2.message.toString())
                        }
                        // The identity check stops a failure on the old socket from clearing a
                        // newer socket set by the accept thread.
                        if (clientSocket === socket) clientSocket = null
                    }
                }

            } catch (e: Exception) {
                if (e !is InterruptedException) {
                    e.printStackTrace()
                }
                error("**** Recv Thread Error *****")
                error(e.message.toString())
            }
        }
    }

    private var acceptThread: Thread? = null

    private var recvThread: Thread? = null

    /**
     * Probes the current connection by sending one urgent zero byte. It throws
     * TCPLinkCloseException when there is no socket, the socket is closed or half shut down, or
     * the send fails, and it does nothing while the link is not opened.
     */
    fun sendHeartbeat() {
        if (!opened)
            return

        val socket = clientSocket
        if (socket == null) {
            throw TCPLinkCloseException()
        } else {
            if (socket.isClosed || !socket.isConnected || socket.isInputShutdown || socket.isOutputShutdown) {
                throw TCPLinkCloseException()
            } else {
                try {
                    socket.sendUrgentData(0)
                    debug("send tcp heartbeat ok")
                } catch (e: Exception) {
                    debug("send tcp heartbeat error, ${e.message}")
                    throw TCPLinkCloseException(e)
                }
            }
        }
    }

    /**
     * 打开通道
     */
    override fun open() {
        FileLogger.log("Start TCP Communication")
        if (opened) {
            debug("already opened")
            return
        }
        // Set before the threads start because both loops run only while it is true.
        opened = true

        acceptThread = Thread(acceptRunnable)
        acceptThread!!.start()

        recvThread = Thread(receiverRunnable)
        recvThread!!.start()
    }

    /**
     * 关闭通道
     */
    override fun close() {
        // Cleared first so both loops exit. Closing the server socket then unblocks accept, and
        // closing the client socket unblocks the pending read, before each join.
        opened = false

        try {
            serverSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            acceptThread?.interrupt()
            acceptThread?.join()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            clientSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            recvThread?.interrupt()
            recvThread?.join()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取通道是否打开
     */
    override fun isOpen(): Boolean {
        // Open only when opened is set and the current socket is connected, bound, not closed and
        // not half shut down; with no socket the result is false.
        return clientSocket?.let {
            opened && !it.isClosed && it.isConnected && it.isBound && !it.isInputShutdown && !it.isOutputShutdown
        } ?: false
    }

    /**
     * 向当前客户端发送数据
     */
    override fun sendTo(pack: IPack) {
        if (!opened) {
            debug("link is not opened")
            return
        }

        try {
            // A link that is not opened returns silently, while any send failure is logged and
            // rethrown to the caller.
            if (clientSocket == null)
                throw Exception("link is close")

            if (!isOpen())
                throw Exception("link is close")

            val data = pack.buffer
            val stream = clientSocket!!.getOutputStream()
            debug("Send ${data.size} bytes to ${clientSocket!!.remoteSocketAddress}")
            stream!!.write(data)
            stream.flush()
        } catch (e: Exception) {
            debug("send data fail:${e.message}")
            throw e
        }
    }
}
