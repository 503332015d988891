/*
 * Runs one command over an ISession and turns the raw reply into a typed result, with a timeout
 * and a bounded number of resends. Settings come from the chained setters before running; execute
 * and enqueue both need a dispatcher and hand executeCall to it. enqueue reports success or
 * failure on the main thread. executeCall sends, blocks on the reply's await and decodes with
 * command.onResult. asyncCall(callback) instead repeats a broadcast and streams every reply, while
 * subscribe attaches a listener to the response from session.justWait.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.IAsyncSubPackSessionCall
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IDispatcher
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IJustWaitCommand
import com.ralranix.agri.operation.session.core.ILogTracker
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.ITcpSessionCall
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.LinkGlobalSetting
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

internal class SessionCall<T : Any?>(private val command: ICommand<T>) : ISessionCall<T> {

    /**
     * Number of resends after the first attempt, so the command goes out at most retryCount + 1
     * times.
     */
    private var retryCount: Int = DEFAULT_RETRY

    private var timeout: Long = DEFAULT_TIMEOUT

    private var asynTimeout: Long = DEFAULT_ASYN_TIMEOUT

    private var session: ISession? = null
    private var endpoint: IEndPoint? = null

    /**
     * Read by the broadcast loop in asyncCall(callback); cancel clears it to stop that loop after
     * its current sleep, while executeCall never checks it.
     */
    private var isRunning = false

    private var dispatcher: IDispatcher? = null

    private var tracker: ITracker? = null

    private var logTracker: ILogTracker? = null

    private var noWait = false

    private var subscribeResultCallback: IResponse.SubscribeResultCallback? = null

    override fun execute(): IResp<T> {
        // Returns what the dispatcher's execute yields for executeCall; if no dispatcher is set,
        // or it yields null, a NullPointerException is raised.
        return dispatcher?.run { execute { executeCall() } }
            ?: throw NullPointerException("Dispatcher == null")
    }

    override fun cancel() {
        isRunning = false
    }

    override fun enqueue(callback: SessionCallback<T>) {
        return dispatcher?.run {
            enqueue {
                // Both outcomes are posted to AppExecutors.MAIN_THREAD, and any exception from
                // executeCall, including CommandTimeoutException, goes to onFailure.
                try {
                    val resp = executeCall()
                    resp ?: throw NullPointerException()
                    AppExecutors.MAIN_THREAD.execute {
                        callback.onSuccess(this@SessionCall, resp)
                    }
                } catch (e: Exception) {
                    AppExecutors.MAIN_THREAD.execute {
                        callback.onFailure(this@SessionCall, e)
                    }
                }
            }
        }
            ?: throw NullPointerException("Dispatcher == null")
    }

    override fun asyncCall(): IAsyncSubPackSessionCall<T> {
        val session = this.session
            ?: throw IllegalArgumentException("no session")

        // Only timeout, session, endpoint and retry carry over; tracker, logTracker and noWait set
        // here are not passed to the new call.
        return AsyncSubPackSessionCall(command)
            .timeout(timeout)
            .session(session)
            .setTo(endpoint)
            .retry(retryCount)
    }

    override fun tcpCall(): ITcpSessionCall<T> {
        val session = this.session
            ?: throw IllegalArgumentException("no session")

        // Same hand-over as asyncCall(): just those four settings are copied.
        return TcpSessionCall(command)
            .timeout(timeout)
            .session(session)
            .setTo(endpoint)
            .retry(retryCount)
    }

    override fun asyncCall(callback: BroadCallback) {
        val session : ISession? = session
        val endpoint: IEndPoint? = endpoint
        val result: MutableList<ByteArray> = mutableListOf()
        if (session == null) {
            callback.onBroadStarted(false)
            throw IllegalArgumentException("no session")
        }
        callback.onBroadStarted(true)
        var remainTryTimes = retryCount
        // Every reply arriving on this response while the loop runs is logged as hex and passed to
        // onBroading.
        val respSearching = session.send(command, endpoint)
        respSearching.getResultAsync(object : IResponse.ResponseCall {
            override fun onResult(buffer: ByteArray) {
                onLog("recv device cloumns: ${buffer.size}, buffer: ${HexString.valueOf(buffer)}")
                callback.onBroading(buffer)
            }
        })
        isRunning = true
        // Resends every timeout ms up to retryCount more times; with defaults that is 3 extra
        // sends, blocking this thread about 3 × 200 = 600 ms unless cancel clears isRunning
        // sooner.
        while (remainTryTimes-- > 0 && isRunning) {
            Thread.sleep(timeout)
            session.send(command, endpoint)  //每隔 timeout 毫秒发送一次搜索设备指令
        }
        onLog("停止搜索")
        // Clearing the ResponseCall keeps later replies from reaching this BroadCallback after
        // onBroadFinished.
        respSearching.getResultAsync(null)
        callback.onBroadFinished(result)
        isRunning = false
    }

    private fun debugLog(message: String) {
        if (DEBUG_LOG) {
            Log.d(TAG, message)
        }
    }

    internal fun executeCall(): IResp<T> {
        debugLog("===== START SESSION CALL ($command) =====")

        val session = this.session
        val endpoint = this.endpoint

        if (session == null) {
            throw IllegalArgumentException("no session")
        }

        val retry = retryCount
        val executeTime = System.currentTimeMillis()
        // Trace with retry = 3: attempts run with remainTryTimes 3, 2, 1, 0, and the fourth
        // timeout finds 0 and throws CommandTimeoutException; worst case is about 4 × (1 + 200) +
        // 3 × 50 = 954 ms with default timings.
        var remainTryTimes = retry
        try {
            while (true) {
                Thread.sleep(1)
                val index = retry - remainTryTimes
                // index counts attempts already made, so only resends get the extra 50 ms pause
                // and a STATUS_RETRY report.
                if (index > 0) {
                    Thread.sleep(50)
                    onTracking(ITracker.STATUS_RETRY)
                    onLog("$command retry $index")
                    debugLog("** RETRY $index **")
                }

                // A just-wait command listens for incoming data through session.justWait instead
                // of sending anything.
                val dataResp = if (command is IJustWaitCommand && command.justWait())
                    session.justWait(command)
                else
                    session.send(command, endpoint)

                // With noWait the reply is not awaited and a Resp holding null comes back, so
                // getNotNullResult on it throws.
                if (noWait) {
                    return Resp(null)
                }
                if (dataResp.await(timeout)) {
                    onTracking(ITracker.STATUS_OK)
                    // timeused spans from the start of the call, so it includes every earlier
                    // timed-out attempt and pause.
                    return Resp(command.onResult(dataResp.getResult())).also {
                        it.timeused = System.currentTimeMillis() - executeTime
                    }
                } else {
                    debugLog("TIMEOUT: $command")
                    onTracking(ITracker.STATUS_TIMEOUT)
                    if (remainTryTimes-- <= 0) {
                        throw CommandTimeoutException(command)
                    }
                }
            }
        } catch (e: IOException) {
            // I/O failures and interrupts from Thread.sleep are rethrown as CommandException
            // carrying the command.
            throw CommandException(command, e)
        } catch (e: InterruptedException) {
            throw CommandException(command, e)
        } finally {
            debugLog("===== END SESSION CALL =====")
            debugLog(" ")
        }
    }

    override fun session(session: ISession): ISessionCall<T> {
        this.session = session
        return this
    }

    override fun dispatcher(dispatcher: IDispatcher): ISessionCall<T> {
        this.dispatcher = dispatcher
        return this
    }

    override fun timeout(timeout: Long): ISessionCall<T> {
        this.timeout = timeout
        return this
    }

    override fun asyncTimeout(timeout: Long): ISessionCall<T> {
        this.asynTimeout = timeout
        return this
    }

    override fun setTo(endpoint: IEndPoint?): ISessionCall<T> {
        this.endpoint = endpoint
        return this
    }

    override fun retry(retry: Int): ISessionCall<T> {
        // Negative counts become 0, which means a single attempt and no resends.
        retryCount = if (retry < 0) 0 else retry
        return this
    }

    override fun tracker(tracker: ITracker): ISessionCall<T> {
        this.tracker = tracker
        return this
    }

    override fun logTracker(tracker: ILogTracker): ISessionCall<T> {
        this.logTracker = tracker
        return this
    }

    override fun noWait(enabled: Boolean): ISessionCall<T> {
        this.noWait = enabled
        return this
    }

    override fun subscribe(callback: SubscribeCallback<T>): ISessionCall<T> {
        session?.let {
            // The listener hangs on the response session.justWait returns for this command;
            // unsubscribe fetches it the same way, so removal only works if both calls resolve to
            // the same response object.
            val response = it.justWait(command)
            // Only the latest listener is kept here, so after a second subscribe the first can no
            // longer be removed by unsubscribe.
            subscribeResultCallback = object : IResponse.SubscribeResultCallback {
                override fun onResult(buffer: ByteArray) {
                    // Replies that command.onResult decodes to null are not delivered to
                    // onReceived.
                    command.onResult(response.getResult())?.let { result ->
                        callback.onReceived(result)
                    }
                }
            }
            response.subscribe(subscribeResultCallback!!)
        }
        return this
    }

    override fun unsubscribe(): ISessionCall<T> {
        session?.let {
            val response = it.justWait(command)
            subscribeResultCallback?.let { callback ->
                response.unsubscribe(callback)
                subscribeResultCallback = null
            }
        }
        return this
    }

    private fun onTracking(status: Int) {
        tracker?.run { onTracking(command, endpoint, status) }
    }

    private fun onLog(log: String) {
        logTracker?.run { onLog(command, endpoint, log) }
    }

    class Resp<RESULT>(private val result: RESULT?) : IResp<RESULT> {

        var timeused: Long = 0

        var rssi: Int = -120

        override fun getBooleanResult(): Boolean {
            // Any result that is null or not a Boolean reads as false.
            return result as? Boolean ?: false
        }

        override fun getResult(): RESULT? {
            return result
        }

        override fun getNotNullResult(): RESULT {
            return result ?: throw IllegalArgumentException("No Result")
        }
    }

    companion object {
        const val DEFAULT_RETRY = 3
        const val DEFAULT_TIMEOUT = 200L
        const val DEFAULT_ASYN_TIMEOUT = 10000L
        // 读取时始终跟随全局调试开关
        var DEBUG_LOG: Boolean = false
            get() = LinkGlobalSetting.DEBUG
        const val TAG = "SessionCall"
    }

}
