package com.ralranix.agri.operation.session.link.iot

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.link.iot.model.IotAuthPack
import com.ralranix.agri.operation.session.protocol.iot.IotMessagePack
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Link to the IoT message server over TLS, the server's certificate checked against its address,
 * so no sign-in goes in the clear. Every message, either way, is one line of JSON: a line
 * carrying a "subject" is an [IotMessagePack] from a drone, any other line is the reply to a
 * sign-in ([IotAuthPack]).
 */
class RemoteLink : Link() {

    companion object {
        /**
         * Address of the IoT server: the settings geosurvey.iot.address and geosurvey.iot.port,
         * read as the link opens (the tests: the server stand-in on this machine).
         */
        val SERVER_IP: String get() = System.getProperty("geosurvey.iot.address", "127.0.0.1")

        val SERVER_PORT: Int get() = Integer.getInteger("geosurvey.iot.port", 8883)

        /** Client credentials of the first-version sign-in: the settings geosurvey.iot.clientId and geosurvey.iot.clientSecret. */
        val mClientId: String get() = System.getProperty("geosurvey.iot.clientId", "")

        val mClientSecret: String get() = System.getProperty("geosurvey.iot.clientSecret", "")

        private const val CONNECT_TIMEOUT = 10_000
    }

    private var socket: Socket? = null
    @Volatile
    private var opened = false
    private var recvThread: Thread? = null

    @Throws(IOException::class)
    override fun open() {
        if (opened) {
            debug("already opened")
            return
        }
        if (socket != null) {
            close()
        }
        val s = SSLSocketFactory.getDefault().createSocket() as SSLSocket
        s.sslParameters = s.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
        s.connect(InetSocketAddress(SERVER_IP, SERVER_PORT), CONNECT_TIMEOUT)
        // A server that does not answer the handshake fails it as it would fail the connect.
        s.soTimeout = CONNECT_TIMEOUT
        s.startHandshake()
        s.soTimeout = 0
        socket = s
        opened = true
        statistics.reset()
        recvThread = Thread(receiveRunnable).also { it.start() }
        debug("RemoteLink opened: $SERVER_IP:$SERVER_PORT")
    }

    override fun close() {
        opened = false
        try {
            socket?.close()
        } catch (e: IOException) {
            debug("close error: ${e.message}")
        }
        socket = null
        recvThread?.interrupt()
        recvThread = null
    }

    override fun isOpen(): Boolean = opened && socket?.isConnected == true && socket?.isClosed == false

    override fun sendTo(pack: IPack) {
        if (!isOpen()) throw IOException("link is closed")
        val data = pack.buffer
        try {
            val out = socket!!.getOutputStream()
            out.write(data)
            out.flush()
            statistics.counterSend++
            statistics.counterSendBytes += data.size
            statistics.update()
            if (LinkGlobalSetting.LOG_DATA) debug("send: ${String(data).trim()}")
        } catch (e: Exception) {
            statistics.counterSendErrors++
            statistics.update()
            throw IOException(e)
        }
    }

    /** Turns one received JSON line into its pack. */
    private fun toPack(line: String): IPack {
        val json: JsonObject = JsonParser.parseString(line).asJsonObject
        return if (json.has("subject")) {
            IotMessagePack().apply { setBuffer(line.toByteArray()) }
        } else {
            IotAuthPack.create(line)
        }
    }

    private val receiveRunnable = Runnable {
        val reader = try {
            BufferedReader(InputStreamReader(socket?.getInputStream() ?: return@Runnable))
        } catch (e: IOException) {
            return@Runnable
        }
        while (opened) {
            try {
                val line = reader.readLine() ?: break
                if (line.isBlank()) continue
                statistics.counterRecv++
                statistics.counterRecvBytes += line.length + 1
                statistics.update()
                if (LinkGlobalSetting.LOG_DATA) debug("recv: $line")
                onReceived(toPack(line))
            } catch (e: InterruptedException) {
                break
            } catch (e: IOException) {
                statistics.counterRecvErrors++
                statistics.update()
                error("receive error: ${e.message}")
                break
            } catch (e: Exception) {
                // A line that is not a JSON object is skipped.
                statistics.counterRecvErrors++
                if (LinkGlobalSetting.DEBUG) e.printStackTrace()
            }
        }
        opened = false
        debug("receive thread exited")
    }
}
