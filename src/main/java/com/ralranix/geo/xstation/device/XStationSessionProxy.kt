/*
 * Keeps a single proxy that opens and closes an XStation session obtained from a session provider
 * resolved through ARouter. setDevice must come before open(), because open() needs the selected
 * XStationDevice and setDevice also points the looper's shared endpoint at that device's ip.
 * open() runs a progress task that opens the session, resets the data repository, does three first
 * fetches with retry 2, starts an XStationDataLooper and only then marks the state OPENED,
 * reporting progress steps 1 to 4 to the listener. On error, close() cancels the task, stops the
 * looper, clears the device and the repository, and the error is passed to the listener.
 */
package com.ralranix.geo.xstation.device

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.session.ISessionProvider
import com.ralranix.geo.xstation.device.exception.SessionException
import com.ralranix.geo.xstation.device.model.DeviceDataRepo
import com.ralranix.geo.xstation.device.model.IDevice
import com.ralranix.geo.xstation.device.model.XStationDevice

class XStationSessionProxy : ISessionProxy {

    /**
     * Resolved once when the proxy is built; it is null if the route does not yield an
     * ISessionProvider, in which case session is null and open() fails with SessionException 401.
     */
    private val sessionProvider : ISessionProvider?

    private var device: IDevice? = null
    /**
     * Moves from CLOSE to OPENING when open() starts, to OPENED once the looper runs, and back to
     * CLOSE in close().
     */
    private var state = ISessionProxy.State.CLOSE

    private var listener: ISessionProxy.SessionListener? = null
    private var openTask : ProgressTask<Int, Unit>? = null
    private var xStationDataLooper:XStationDataLooper?= null

    init {
        val temp = ARouter.getInstance().build("/geosurvey/session").navigation()
        sessionProvider = temp as? ISessionProvider
    }

    override fun open() {

        // Stops a second open task and a second looper from being started while one open is
        // running or done.
        if(state == ISessionProxy.State.OPENED || state == ISessionProxy.State.OPENING)
        {
            println( "session is opened")
            return
        }

        // The elvis branch below prints when the device is null and also when its inner device is
        // not an XStationDevice, because the inner let then yields null; in both cases nothing is
        // opened.
        val xStationDevice = device?.device as? XStationDevice

        device?.let { dev ->
            xStationDevice?.let { xDev ->
                println( "open: $dev")
                state = ISessionProxy.State.OPENING
                openTask = Task.Companion.progressTask { task ->
                    state = ISessionProxy.State.OPENING
                    task.publishProgress(1)
                    val session = this.session ?: throw SessionException(401, "sessio is null")
                    if(session.isOpened.not())
                        session.open()
                    println( "session open ok")
                    // Reset before the first fetches so values from a previous device do not
                    // remain in the shared status.
                    DeviceDataRepo.instance.reset()
                    val status = DeviceDataRepo.instance.xstationStatusData
                    task.publishProgress(2)
                    // These calls catch their own exceptions, so a failed fetch only lowers the
                    // connection score and does not fail the open.
                    XStationDataLooper.updateXStationDeviceInfo(session,status,2)
                    task.publishProgress(3)
                    XStationDataLooper.updateXStationStatus(session,status,2)
                    task.publishProgress(4)
                    XStationDataLooper.updateXStationWirelessStatus(session,status,2)

                    Thread.sleep(1000)
                    xStationDataLooper = XStationDataLooper(session).apply {
                        start()
                    }

                    // Set only after the looper is running; isDeviceConnected depends on this
                    // state.
                    state = ISessionProxy.State.OPENED
                }
                        .progress { listener?.onSessionOpening(it) }
                        .success { listener?.onSessionOpened(dev) }
                        .error {
                            // 打开失败，关闭session，中断所有task
                            close()
                            it.printStackTrace()

                            // Session and timeout exceptions are passed on unchanged; any other
                            // error is replaced by a generic SessionException 401.
                            when (it) {
                                is SessionException -> {
                                    listener?.onSessionError(it)
                                }
                                is CommandTimeoutException -> {
                                    listener?.onSessionError(it)
                                }
                                else -> {
                                    listener?.onSessionError(
                                        SessionException(
                                            401,
                                            "unknown"
                                        )
                                    )
                                }
                            }
                        }
                        .start()
            }
        } ?: println("session device is null")

    }

    /**
     * Also called from the open task's error handler. Since the device is cleared, setDevice must
     * be called again before the next open().
     */
    override fun close() {

        println( "close()")
        // 取消openTask
        openTask?.let {
            it.cancel()
        }
        println( "cancel open task")

        xStationDataLooper?.stop()
        println( "stop looper")

        state = ISessionProxy.State.CLOSE

        device = null

        DeviceDataRepo.instance.reset()

        println( "close() completed")
    }

    /**
     * Reflects only the session, while isDeviceConnected also requires the open sequence to have
     * finished.
     */
    override fun isOpen(): Boolean {
        val session = this.session
        return session != null && session.isOpened
    }

    override fun isDeviceConnected(): Boolean {
        val session = this.session
        return session != null && session.isOpened && state == ISessionProxy.State.OPENED
    }

    override fun getDevice(): IDevice? {
        return device
    }

    override fun setDevice(device: IDevice) {
        this.device = device
        val xStationDevice = device.device as? XStationDevice

        xStationDevice?.let {
            // Changes the static endpoint used by every later request, including those of a looper
            // already running.
            XStationDataLooper.endpoint = UsbEndPoint(it.ip)
        }

    }

    /**
     * Asked from the provider on every access, not cached in the proxy.
     */
    override val session: ISession?
        get() = sessionProvider?.getSession()

    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        this.listener = listener
    }

    companion object {

        /**
         * Created eagerly, so the ARouter lookup in init runs as soon as the companion is first
         * used.
         */
        private val sessionProxy = XStationSessionProxy()

        @JvmStatic
        fun getInstance(): ISessionProxy = sessionProxy
    }
}
