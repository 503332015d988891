/*
 * Keeps one TCP link and WiFi session to the station alive. open() builds both on a worker thread,
 * starts a watchdog thread, waits a second, then asks over a separately looked-up UDP session for
 * a TCP channel from that UDP link's local address to XStationDataLooper.endpoint. The watchdog
 * heartbeats every ten seconds and repeats that request when needed. close() shuts the session,
 * clears the shared fields so open() can rebuild them, then stops and joins the watchdog.
 */
package com.ralranix.geo.xstation.device

import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.TCPLink
import com.ralranix.agri.operation.session.link.wifi.TCPLinkOption
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdOpenTcpChannel
import com.ralranix.agri.operation.session.session.ISessionProvider
import com.ralranix.agri.operation.session.session.WiFiSession

object TCPSessionProxy {

    /**
     * Worker from the latest open(); interrupting it only cuts short its one-second wait, and the
     * channel request still runs.
     */
    private var openThread: Thread? = null
    /**
     * Set by the worker and cleared by close(); while it is non-null, open() returns right after
     * the interrupt.
     */
    private var tcpLink: Link? = null
    var session: ISession? = null
        private set
    private var linkOption = TCPLinkOption()
    /**
     * Watchdog loop condition, cleared by close() before it interrupts and joins that thread.
     */
    private var dogRunning: Boolean = false
    private var keepDogThread: Thread? = null

    // Sends a heartbeat every 10 s; reopens the TCP channel when the link is missing or the heartbeat fails
    private val keepDogRunnable = Runnable {
        try {
            Log.d("TCP", "Dog start")
            while (dogRunning) {
                Thread.sleep(10 * 1000)
                println("TCPLink tcp keep alive")
                // Null once close() clears the link, which the loop handles by reopening.
                val conn = tcpLink as? TCPLink
                if (conn == null) {
                    reOpen()
                    continue
                }
                try {
                    conn.sendHeartbeat()
                } catch (ie: InterruptedException) {
                    // An interrupt while sleeping is caught by the outer handler instead.
                    break
                } catch (e: Exception) {
                    reOpen()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d("TCP", "Dog end")
    }

    private fun reOpen() {
        openTCPChannel()
    }


    /**
     * Null when the ARouter lookup yields no ISessionProvider.
     */
    private fun getUdpSession(): ISession? {
        val service = ARouter.getInstance()
            .build("/geosurvey/session")
            .navigation()
        val udpService = service as? ISessionProvider
        return udpService?.getSession()
    }

    fun open() {
        if (openThread != null) {
            openThread?.interrupt()
        }
        if (tcpLink != null) {
            return
        }
        openThread = Thread(object : Runnable {
            override fun run() {
                val link = TCPLink(linkOption)
                tcpLink = link
                session = WiFiSession(link, WiFiSession.Option())
                session?.open()
                dogRunning = true
                keepDogThread = Thread(keepDogRunnable)
                keepDogThread?.start()
                try {
                    Thread.sleep(1000)
                } catch (ie: InterruptedException) {
                    // A later open() interrupted the wait; the channel is still requested below.
                }
                openTCPChannel()
            }
        }).apply {
            start()
        }
    }

    private fun openTCPChannel() {
        try {
            val udpLink = getUdpSession()?.link
            // A null or non-WiFiLink UDP link makes this cast throw, so the request is skipped
            // through the catch below.
            val sourceAddress = (udpLink as WiFiLink).localAddress
            val sourceIp = sourceAddress?.hostAddress ?: ""
            val sourcePort = 1234
            val endPoint = XStationDataLooper.endpoint
            val targetIp = UsbEndPoint(endPoint.address).toString()
            val targetPort = 5555
            println("Open TCP Channel, sourceIp=$sourceIp, sourcePort=$sourcePort, targetIp=$targetIp, targetPort=$targetPort")
            // Goes through the UDP session, not the new TCP session, with a 500 ms timeout.
            val result =
                getUdpSession()?.call(
                    XLinkHSCommands.openTcpChannel(
                        sourceIp,
                        sourcePort,
                        targetIp,
                        targetPort
                    )
                )
                    ?.setTo(XLinkEndPoint.local.packageType(0x02))
                    ?.timeout(500)
                    ?.execute()
            var openResult = result?.result
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun close() {
        try {
            session?.close()
            Log.d("TCP", "Session end")
        } catch (e: Exception) {
            Log.d("TCP", "Sessio close error")
            e.printStackTrace()
        }
        // Clearing these lets the next open() build a fresh link and session.
        tcpLink = null
        session = null


        try {
            dogRunning = false
            keepDogThread?.interrupt()
            keepDogThread?.join()
            Log.d("TCP", "Dog end")
        } catch (e: Exception) {
            Log.e("TCP", "Dog close error")
            e.printStackTrace()
        }


    }

    val isOpen: Boolean
        get() {
            return session?.isOpened ?: false
        }
}
