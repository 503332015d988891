/*
 * Opens an EmuSession on a background thread with retries and reports the outcome through the
 * status listener. stop interrupts that thread, waits for it, closes any session and clears the
 * state. The open loop and stop coordinate through isStartThreadRun, which start sets before
 * launching the thread and stop clears. connectRunnable holds a heartbeat loop that sends command
 * 4 to a fixed endpoint and sets isConnect. isSessionConnect is true only when both the open and a
 * heartbeat have succeeded.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.dt.DTEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand

/**
 * 模拟器运行态管理对象
 */
class EmuSessionProxy(private val link: Link) : ISessionProxy {

    private var session: ISession? = null
    private var startThread: Thread? = null
    private var isOpen = false
    private var retryCount = 10
    private var isStartThreadRun = false
    private var isConnect = false
    private var isConnectThreadRun = false

    private var listener: ISessionProxy.OnSessionStatusListener? = null

    override fun start() {
        startThread = Thread(Runnable {
            try {
                isOpen = false
                // A local copy gives each start the full count. The first attempt runs before any
                // test, and the test runs before the decrement, so with 10 up to 11 attempts are
                // made, each failure followed by a 500 ms sleep. The loop ends early when stop
                // clears isStartThreadRun.
                var retryCount = this.retryCount
                do {
                    try {
                        session = EmuSession(link)
                        session?.open()
                        // The listener is told of success before isOpen is set, so a listener that
                        // calls isSessionConnect at that moment sees false.
                        listener?.onOpenSuccess()
                        isOpen = true
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sleep(500)
                    }
                } while (!isOpen && retryCount-- > 0 && isStartThreadRun)
                if (!isOpen) {//open fault
                    listener?.onOpenFault(ISessionProxy.SessionError(RuntimeException("模拟器连接失败")))
                    return@Runnable
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        // Set before the thread starts so that the loop condition sees true on its first check.
        isStartThreadRun = true
        startThread?.start()
    }

    override fun stop() {
        val start = System.currentTimeMillis()
        startThread?.interrupt()
        isStartThreadRun = false
        try {
            startThread?.join()
        } catch (e: Exception) {

        }
        // Closed after the open loop ends: a session it opened while stopping is closed too,
        // rather than left holding the link's port.
        session?.close()
        Log.d("EmuSessionProxy", "close time: ${System.currentTimeMillis() - start}")
        isOpen = false
        isConnect = false
        session = null
        startThread = null
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun isSessionConnect(): Boolean {
        return isOpen && isConnect
    }

    private fun sleep(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener) {
        this.listener = listener
    }

    /**
     * 开启链接监测
     */
    private val connectRunnable = Runnable {
        val cmd = FCCommand<Any>()
        cmd.cmd = 4
        val dstEndPoint = DTEndPoint("0a:0a:0a:0a")
        outer@ while (true) {
            var failCount = 0
            // With retryCount 10, up to 10 consecutive failures, 200 ms apart, are allowed. A
            // success sleeps 1 s and restarts the outer loop with the count back at zero.
            while (failCount++ < retryCount && isConnectThreadRun) {
                try {
                    session!!.call(cmd).timeout(300).retry(0).setTo(dstEndPoint).execute()
                    failCount = 0
                    isConnect = true
                    sleep(1000)
                    continue@outer
                } catch (e: InterruptedException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    sleep(200)
                }
            }
            // The loop is left either after 10 failures in a row or when isConnectThreadRun is
            // false. Only the first case reports a disconnect and stops the proxy.
            if (failCount >= retryCount && isConnectThreadRun) {
                listener?.onDisconnect()
                stop()
            }
            return@Runnable
        }
    }

    override fun dispose() {

    }

    override fun setSessionCallTracker(tracker: ITracker) {

    }

}
