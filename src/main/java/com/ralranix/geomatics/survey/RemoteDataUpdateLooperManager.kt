/*
 * Runs one background thread that, while a remote session exists and is open, keeps polling every
 * deployed UAV for flight-controller, RTK, route, battery, power and camera status. start and stop
 * flip isRunning and swap looperThread, and the loop exits as soon as either changes. pauseLoop
 * and resumeLoop set a flag that the loop checks after its session checks, so polling can be held
 * off without ending the thread. Each request other than the flight-controller one is sent only
 * when that UAV's stored data for it is older than its own threshold, which is built from
 * LOCAL_OFFLINE_TIMEOUT.
 */
package com.ralranix.geomatics.survey

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetCameraStatusData
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

class RemoteDataUpdateLooperManager {

    companion object {
        /**
         * Created on first access through lazy, which synchronizes by default, so all callers
         * share one looper.
         */
        val INSTANCE: RemoteDataUpdateLooperManager by lazy { RemoteDataUpdateLooperManager() }
    }

    @Volatile
    private var isRunning = false

    @Volatile
    private var looperThread: Thread? = null

    /**
     * Refilled from UavManager.getDeploys() at the start of each pass; only the looper thread
     * touches it.
     */
    private val uavs = ArrayList<Uav>()

    /**
     * Base staleness threshold in ms. Each request offsets it: for example, battery waits 1500 +
     * 68 = 1568 ms and RTK waits 1500 - 200 = 1300 ms.
     */
    private val LOCAL_OFFLINE_TIMEOUT = 1500
    private val TIME_OUTE = 5000.toLong()
    private val paused = AtomicBoolean(false)

    @Synchronized fun pauseLoop() {
        // compareAndSet makes repeated pause calls log only on the first change from running to
        // paused.
        if (paused.compareAndSet(false, true)) {
            Timber.w("=========== Pause LOOP ==========")
        }
    }

    @Synchronized fun resumeLoop() {
        paused.set(false)
        Timber.d("=========== Resume LOOP ==========")
    }

    fun start() {
        // Returns early while a looper is running, so a second start does not spawn a second
        // thread.
        if (isRunning) return
        isRunning = true
        looperThread = Thread()
        // The runnable compares Thread.currentThread() against this field, so only the thread
        // stored here keeps looping.
        looperThread = Thread(looperRun)
        looperThread!!.start()
    }

    fun stop() {
        Timber.d("Stop()")
        isRunning = false
        // The interrupt wakes the looper from sleep, and the InterruptedException, caught outside
        // the while loop, ends the thread.
        looperThread?.interrupt()
        try {
            // Waits at most 10 ms, so the thread may still be running when stop returns; it leaves
            // the loop at its next condition check.
            looperThread?.join(10)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        looperThread = null
    }

    private fun sleep(time: Long) {
        Thread.sleep(time)
    }

    private val looperRun = object : Runnable {
        override fun run() {
            Timber.d("Remote Looper start")

            try {
                // Both checks matter: stop clears isRunning, and a later start replaces
                // looperThread, so an older thread leaves here instead of polling alongside the
                // new one.
                while (isRunning && Thread.currentThread() == looperThread) {
                    val session= SessionManager.getRemoteSession()
                    if (session == null) {
                        sleep(2000)
                        Timber.d("no remote session, IDLE")
                    } else {
                        // A session that exists but is closed is restarted, and the pass waits 2 s
                        // and starts over instead of sending commands on it.
                        if (!SessionManager.isRemoteSessionOpen() || !session.isOpened) {
                            SessionManager.reStartRemoteSession()
                            sleep(2000)
                            Timber.d("remote session no open, IDLE")
                            continue
                        }
                        if (paused.get()) {
                            continue
                        }

                        uavs.clear()
                        uavs.addAll(UavManager.getDeploys())
                        if (uavs.isEmpty()) {
                            sleep(2000)
                            continue
                        }

                        uavs.forEach { it.checkCloudConnection() }

                        // One try covers all UAVs, so an exception escaping a getter, such as the
                        // interrupt rethrown by getFCData, skips the remaining UAVs for this pass;
                        // the loop then sleeps 1 s and starts again.
                        try {
                            uavs.forEach {

                                //基础命令
                                getFCData(session, it)

                                //监控相关命令
                                val nowTime = System.currentTimeMillis()
                                // All staleness checks for this UAV share one timestamp, taken
                                // after the flight-controller request.
                                getRtkStatus(session, it, nowTime)
                                getTaskData(session, it, nowTime)
                                getBatteryData(session, it, nowTime)
                                getPowerData(session, it, nowTime)
                                getCameraData(session, it, nowTime)
                            }
                        } catch (e: Exception) {
                            if (e is CommandException) {
                                if (e.cause != null && e.cause is InterruptedException) {
                                    Timber.w("InterruptedException in commands")
                                }
                            }
                            e.printStackTrace()
                        }
                        sleep(1000)
                    }
                }
            } catch (e: InterruptedException) {
            }
            Timber.w("Remote data update thread over")
        }
    }

    /**
     * Sends the flight-controller request on every pass with no staleness check, a 5 s timeout and
     * no retries, and returns true once execute does not throw.
     */
    private fun getFCData(dcl: ISession, uav: Uav): Boolean {
        try {
            dcl.call(CommandManager.fcCommand.fcData)
                    .setTo(uav.remoteEndpoint)
                    .timeout(TIME_OUTE)
                    .retry(0)
                    .noWait(true)
                    .execute()
            return true
        } catch (e: Exception) {
            // Failures caused by an interrupt reach the pass-level catch in run; other failures
            // are logged and give false.
            if (e.cause is InterruptedException) throw e // need to throw here
            Timber.e(e.toString())
        }
        return false
    }

    private fun getBatteryData(dcl: ISession, uav: Uav, currentTime: Long) {
        // Example: if batteryData was updated 1000 ms ago, 1000 < 1568 and nothing is sent; at
        // 1600 ms a request goes out.
        if (currentTime - uav.batteryData.updateTime >= LOCAL_OFFLINE_TIMEOUT + 68) {
            try {
                dcl.call(CommandManager.fcCommand.batteryStatus)
                        .setTo(uav.remoteEndpoint)
                        .timeout(TIME_OUTE)
                        .retry(0)
                        .noWait(true)
                        .execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getPowerData(dcl: ISession, uav: Uav, currentTime: Long) {
        // Power status is requested again once its data is 1500 + 840 = 2340 ms old.
        if (currentTime - uav.powerSystemData.updateTime >= LOCAL_OFFLINE_TIMEOUT + 840) {
            try {
                dcl.call(CommandManager.fcCommand.powerSystemStatus)
                        .setTo(uav.remoteEndpoint)
                        .timeout(TIME_OUTE)
                        .retry(0)
                        .noWait(true)
                        .execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getCameraData(dcl: ISession, uav: Uav, currentTime: Long) {
        // Camera status uses the base threshold unchanged, 1500 ms.
        if (currentTime - uav.cameraData.updateTime >= LOCAL_OFFLINE_TIMEOUT) {
            try {
                CommandManager.cameraCommand.getCameraStatus(
                        GetCameraStatusData().apply { wp_current_status = 0x80 })
                        .let {
                            dcl.call(it)
                                    .setTo(uav.remoteEndpoint)
                                    .timeout(TIME_OUTE)
                                    .retry(0)
                                    .noWait(true)
                                    .execute()
                        }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getRtkStatus(dcl: ISession, uav: Uav, currentTime: Long) {
        // RTK has the shortest threshold, 1300 ms. This call sets neither timeout nor retry, so
        // the builder's own settings apply.
        if (currentTime - uav.rtkData.updateTime >= LOCAL_OFFLINE_TIMEOUT - 200) {
            try {
                dcl.call(CommandManager.gpsCommand.getRTKStatus())
                        .setTo(uav.remoteEndpoint)
                        .noWait(true)
                        .execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getTaskData(dcl: ISession, uav: Uav, currentTime: Long) {
        // Route data is requested again once taskData is 1500 + 1000 = 2500 ms old; failures here
        // are dropped without logging.
        if (currentTime - uav.taskData.updateTime >= LOCAL_OFFLINE_TIMEOUT + 1000) {
            try {
                dcl.call(CommandManager.fcCommand.routeData)
                        .setTo(uav.remoteEndpoint)
                        .noWait(true)
                        .execute()
            } catch (e: Exception) {
            }
        }
    }
}
