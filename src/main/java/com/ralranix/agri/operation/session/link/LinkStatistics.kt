/*
 * Tallies packs, bytes and errors sent and received by one link. The links increment the counters
 * directly and call update after each change. Rates are averages over the time since reset or
 * construction, measured with elapsedRealtime, so they keep counting across deep sleep.
 */
package com.ralranix.agri.operation.session.link

import android.os.SystemClock

/**
 * Counters of a link's traffic since the last [reset]; [update] refreshes the byte rates from
 * them.
 */
class LinkStatistics {
    var counterSend = 0L
    var counterSendBytes = 0L
    var counterSendErrors = 0L
    var counterRecv = 0L
    var counterRecvBytes = 0L
    var counterRecvErrors = 0L

    /** Bytes per second sent and received, averaged since the last reset. */
    var sendBytesPerSecond = 0.0
        private set
    var recvBytesPerSecond = 0.0
        private set

    private var startTime = SystemClock.elapsedRealtime()

    fun reset() {
        counterSend = 0
        counterSendBytes = 0
        counterSendErrors = 0
        counterRecv = 0
        counterRecvBytes = 0
        counterRecvErrors = 0
        sendBytesPerSecond = 0.0
        recvBytesPerSecond = 0.0
        // Restarting the clock together with the counters keeps the rates an average over one and
        // the same period.
        startTime = SystemClock.elapsedRealtime()
    }

    fun update() {
        // For example, 5000 bytes received 2.5 s after reset gives 2000 B/s. Less than a
        // millisecond after reset, seconds is 0 and the previous rates are kept.
        val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000.0
        if (seconds > 0) {
            sendBytesPerSecond = counterSendBytes / seconds
            recvBytesPerSecond = counterRecvBytes / seconds
        }
    }

    override fun toString(): String {
        return "LinkStatistics(send=$counterSend, sendBytes=$counterSendBytes, sendErrors=$counterSendErrors, " +
                "recv=$counterRecv, recvBytes=$counterRecvBytes, recvErrors=$counterRecvErrors, " +
                "sendRate=${"%.1f".format(sendBytesPerSecond)}B/s, recvRate=${"%.1f".format(recvBytesPerSecond)}B/s)"
    }
}
