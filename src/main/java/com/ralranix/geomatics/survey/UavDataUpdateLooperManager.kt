/*
 * Runs a background loop that, while the local session is open, polls each deployed UAV over that
 * session for flight-controller, route, battery, RTK, sensor, camera and SD-card data, and stores
 * the replies in that Uav's own data objects. start launches the loop on a new thread and stop
 * ends it, while pauseLoop and resumeLoop skip the requests without ending the thread. For each
 * UAV the main flight-controller read runs first, and the other requests are sent only if it
 * succeeds. Many of those requests are further limited by per-UAV update times, so they run less
 * often than the 200 ms pass. A sticky UavCheckEvent is posted for every UAV on every pass.
 */
package com.ralranix.geomatics.survey

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus
import com.ralranix.agri.operation.session.protocol.fc.model.Command0x19
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.FCImuData
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput1Data
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutputData
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarData
import com.ralranix.agri.operation.session.protocol.fc.model.HomeInfoResult
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.TapAndGoResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.OpticalFlowResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardPhotoCountData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardPhotoCountResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardStateResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetCameraStatusData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetYuntaiData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetYuntaiResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.LightSensorResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.WorkModeData
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.constant.ModuleType
import com.ralranix.geomatics.survey.model.event.UavCheckEvent
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.CommandHelper
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.Bus
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * Used as a single shared instance through INSTANCE, because the constructor is private.
 */
class UavDataUpdateLooperManager private constructor() {
    /**
     * Volatile because start and stop write it from caller threads while the loop thread reads it
     * in its while condition to learn whether it is still the current looper.
     */
    @Volatile
    private var looperThread: Thread? = null
    /**
     * Cleared by start and stop from caller threads, and set to true by the loop thread itself
     * when it begins.
     */
    private var isRunning = false
    /**
     * Timestamp taken once per UAV before its requests, and passed to the interval-gated getters
     * so they all compare against the same instant.
     */
    private var now: Long = 0
    /**
     * Timeout in milliseconds for most calls; calls that do not set a timeout use whatever the
     * session call defaults to.
     */
    private val DEFAULT_TIMEOUT: Long = 500

    /**
     * While true, the loop still runs and posts events but sends no requests.
     */
    private val paused: AtomicBoolean = AtomicBoolean(false)
    /**
     * Refilled from UavManager on every pass with an open session; lossAllUavs works on whatever
     * this list last held.
     */
    private val uavs = arrayListOf<Uav>()

    /**
     * Volatile because setCheckFlag writes it from another thread while getCameraData reads it on
     * the loop thread.
     */
    @Volatile private var checkCameraWorkMode = false

    private var firstLoadRCModule = true

    /**
     * Interrupts any running loop and joins it with no time limit before starting a new thread, so
     * the old and new loops never poll at the same time. This call blocks until the old thread
     * leaves its current step.
     */
    @Throws(InterruptedException::class)
    fun start() {
        isRunning = false
        if (looperThread != null) {
            looperThread?.interrupt()
            looperThread?.join()
        }
        looperThread = Thread()

        // The new thread runs looperRun, which sets isRunning back to true on its own thread.
        looperThread = Thread(looperRun)
        looperThread?.start()
        Timber.d("start()")
    }

    /**
     * Clears the running flag and interrupts the thread, which wakes it from any sleep so that it
     * exits through the InterruptedException handler.
     */
    fun stop() {
        isRunning = false
        firstLoadRCModule = true
        looperThread?.interrupt()
        try {
            // Waits at most 100 ms; a thread still finishing its last pass ends its loop on its
            // own, because it is no longer the looper thread.
            looperThread?.join(100)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared in finally, so the loop's identity check fails even when join times out or
            // throws.
            looperThread = null
        }
        Timber.d("stop()")
    }

    /**
     * One pass either marks everything offline when there is no open session, or polls each
     * deployed UAV in turn; then it sleeps 200 ms.
     */
    private val looperRun = Runnable {
        Timber.d("Local Looper start")
        try {
            isRunning = true
            // The loop ends when isRunning is cleared or when this thread is no longer
            // looperThread, which happens after start replaces it or stop clears it.
            while (isRunning && Thread.currentThread() == looperThread) {
                // Holds an exception that escaped the per-UAV loop, so the exception is logged
                // once after the pass.
                var e: Exception? = null
                // Poll every deployed UAV while the local session is open
                val localSession = SessionManager.getLocalSession()
                // With no usable session, the RC link is marked offline and each UAV from the last
                // polled list gets a failed local link.
                if (localSession == null || !localSession.isOpened) {
                    Timber.d("No Session or Session is Closed, $localSession")
                    RCManager.current.linkStatus.offline()
                    lossAllUavs()
                } else {
                    // Cleared and refilled on each pass, so UAVs that are added or removed are
                    // picked up on the next pass.
                    uavs.clear()
                    uavs.addAll(UavManager.getDeploys())
                    if (uavs.isEmpty()) {
                        // continue skips the 200 ms sleep at the bottom, so an empty deployment
                        // list is rechecked every 500 ms.
                        sleep(500)
                        Timber.d("no uavs")
                        continue
                    } else {
                        try {
                            uavs.forEach { uav ->
                                now = System.currentTimeMillis()
                                // When paused, no request is sent, but the event below and the
                                // offline wait still run.
                                if (!paused.get()) {
                                    // Every later request for this UAV depends on this read
                                    // succeeding; on failure the link has already been marked
                                    // failed.
                                    if (getFCData(localSession, uav)) {
                                        getTaskData(localSession, uav, now)
                                        getModules(localSession, uav)
                                        getFCHome(localSession, uav, now)
                                        getFCData2(localSession, uav)
                                        getOutput1Data(localSession, uav)
                                        getExFlightData(localSession, uav)
                                        getBatteryData(localSession, uav, now)
                                        getRtkStatus(localSession, uav, now)
                                        getOpticalFlow(localSession, uav, now)
                                        getOmniRadarData(localSession, uav, now)
                                        getPowerData(localSession, uav, now)
                                        getCameraData(localSession, uav, now)
                                        // Runs after the fresh data is stored, so the task and
                                        // RTCM connection checks see this pass's values.
                                        uav.checkTask(now)
                                        uav.cloudRTCMManger.checkConnection(now)
                                    }
                                }
                                Bus.postSticky(UavCheckEvent(uav))
                                // A UAV that went offline less than 2000 ms ago adds a 100 ms
                                // pause before the next UAV. For example, offlineTime 1500 pauses,
                                // and 2500 does not.
                                if (!uav.isOnline() && uav.getLinkStatus(Uav.LINK_LOCAL).offlineTime < 2000) {
                                    Timber.d("${uav.name}离线了切换中")
                                    sleep(100)
                                }
                            }
                        } catch (exception: Exception) {
                            // An exception here ends the rest of this pass's forEach, so any UAVs
                            // after the failing one wait until the next pass.
                            e = exception
                        }
                        if (e != null) {
                            Timber.e("size: ${uavs.size}, ${uavs.toString()}")
                            e.printStackTrace()
                        }
                    }
                }
                // Fixed gap between passes; the interval checks in the getters are measured from
                // stored update times, not from pass counts.
                sleep(200)
            }
        } catch (e: InterruptedException) {
        } catch (e: Exception) {
            // An exception raised outside the per-UAV try also ends the thread; it is only
            // printed.
            e.printStackTrace()
        }
        // Logged on every exit path, including an interrupt from start or stop.
        Timber.w("data update thread over")
    }

    /**
     * Lets an interrupt propagate as InterruptedException, which the runnable treats as the signal
     * to end.
     */
    @Throws(InterruptedException::class)
    private fun sleep(time: Long) {
        Thread.sleep(time)
    }

    /**
     * Acts on the list kept from the last pass with a session; it is empty if no UAV was ever
     * polled.
     */
    private fun lossAllUavs() {
        uavs.forEach {
            it.getLinkStatus(Uav.LINK_LOCAL).fail()
        }
    }

    /**
     * compareAndSet logs only on the change from running to paused, so repeated calls stay quiet.
     */
    @Synchronized
    fun pauseLoop() {
        if (paused.compareAndSet(false, true)) {
            Timber.w("=========== Pause LOOP ==========")
        }
    }

    /**
     * Unlike pauseLoop, this logs on every call, even when the loop was not paused.
     */
    @Synchronized
    fun resumeLoop() {
        paused.set(false)
        Timber.d("=========== Resume LOOP ==========")
    }

    companion object {
        /**
         * Created on first access; Kotlin's default lazy is synchronized, so every caller gets the
         * same instance.
         */
        val INSTANCE: UavDataUpdateLooperManager by lazy { UavDataUpdateLooperManager() }
    }

    /**
     * While true, every camera refresh in getCameraData also sends a work-mode switch with mode 0,
     * not just the first one.
     */
    fun setCheckFlag(flag: Boolean) {
        this.checkCameraWorkMode = flag
    }

    /**
     * Sends one attempt with a 500 ms timeout. Success marks the local link ok and returns true,
     * and any exception marks it failed and returns false.
     */
    private fun getFCData(session: ISession, uav: Uav):Boolean {
        return try {
            val cmd = CommandManager.fcCommand.fcData
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.fcData.update(res)
            Timber.d("getFCData ok")
            uav.getLinkStatus(Uav.LINK_LOCAL).ok()
            return true
        } catch (e: Exception) {
            uav.getLinkStatus(Uav.LINK_LOCAL).fail()
            return false
        }
    }

    /**
     * Reloads the module list only when moduleManager reports it expired. A null localEndpoint
     * throws at !! and the empty catch leaves the old list in place.
     */
    private fun getModules(session: ISession, uav: Uav) {
        if (uav.moduleManager.isExpired()) {
            try {
                val list = CommandHelper.getUavModules(session, uav.localEndpoint!!)
                uav.moduleManager.update(list)
                Timber.d("list=$list")
                val batteryModule = uav.moduleManager.find(ModuleType.BATTERY)
                // Copies the battery module's id into batteryData.fcId when that module is
                // present.
                if (null != batteryModule) uav.batteryData.fcId = batteryModule.id
            } catch (e: Exception) {
            }
        }
    }

    /**
     * No timeout is set here, and a null result stores 0 for both vibration and pitch angle.
     */
    private fun getExFlightData(session: ISession, uav: Uav) {
        try {
            val cmd = CommandManager.fcCommand.getFCOutputData(FCOutputData())

            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .retry(0)
                    .execute()
                    .getResult()

            uav.fcData.vibration = res?.Vibration ?: 0
            uav.fcData.pitchAngle = res?.PitchAngle ?: 0
            Timber.d("pitchAngle:" + uav.fcData.pitchAngle.toString())
        } catch (e: Exception) {
        }
    }


    /**
     * Route data is requested at most every 2500 ms since taskData.updateTime, a value this method
     * does not set itself. For example, with updateTime 10000, now 12400 skips the request and now
     * 12500 sends it.
     */
    private fun getTaskData(session: ISession, uav: Uav, now: Long) {
        if (now - uav.taskData.updateTime >= 2500) {
            try {
                val cmd = CommandManager.fcCommand.routeData
                val res = session.call(cmd)
                        .setTo(uav.localEndpoint)
                        .timeout(DEFAULT_TIMEOUT)
                        .retry(0)
                        .execute()
                        .getResult()
                uav.taskData.update(res)
                Timber.d("getTaskData OK")
                uav.getLinkStatus(Uav.LINK_LOCAL).ok()
            } catch (e: Exception) {
                uav.getLinkStatus(Uav.LINK_LOCAL).fail()
            }
        }

        // Output-5 data is fetched only when its update state is invalidated, and the state is
        // marked updated after a successful read.
        if (uav.fcData.output5UpdateState.isInvalidate()) {
            try {
                val cmd = CommandManager.fcCommand.getFCOutputData5(FCOutput5Data())
                val res = session.call(cmd)
                        .setTo(uav.localEndpoint)
                        .timeout(DEFAULT_TIMEOUT)
                        .retry(0)
                        .execute()
                        .getResult()
                uav.fcOutput5.update(res)

                // Defaults to 0 on a null result; the tap-and-go block below reads this value in
                // the same call.
                uav.fcData.PTFStatus = res?.TapandgoStatus ?: 0
                uav.fcData.output5UpdateState.update()

            } catch (e: Exception) {
            }
        }

        // The tap-and-go point is fetched only while PTFStatus is 2 and no index is stored. A null
        // result stores index 0 and zero coordinates, so the request repeats on the next pass.
        if (uav.fcData.PTFStatus == 2 && uav.fcData.PTFIndex == 0) {
            try {
                val cmd = CommandManager.fcCommand.tapAndGo
                val res = session.call(cmd)
                        .setTo(uav.localEndpoint)
                        .timeout(DEFAULT_TIMEOUT)
                        .retry(0)
                        .execute()
                        .getResult()
                uav.fcData.PTFIndex = res?.Index ?: 0
                uav.fcData.PTFLat = res?.Latitude?.toDouble() ?: 0.0
                uav.fcData.PTFLng = res?.Longitude?.toDouble() ?: 0.0
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Skipped within 5000 ms of fcData.takeoffUpdateTime, or while flightStatus is 1. For example,
     * takeoffUpdateTime 20000 and now 23000 skips it. The caller ignores the returned value.
     */
    private fun getFCHome(session: ISession, uav: Uav, now: Long): Boolean {
        if (now - uav.fcData.takeoffUpdateTime < 5000 || uav.fcData.flightStatus == 1)
            return false
        try {
            val cmd = CommandManager.fcCommand.homeInfo
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.fcData.update(res)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Two independent requests in separate try blocks, so a failed 0x19 read does not stop the IMU
     * read.
     */
    private fun getFCData2(session: ISession, uav: Uav): Boolean {
        try {
            val cmd = CommandManager.fcCommand.command0x19
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            // The raw altitude is scaled by 0.01, so 1234 becomes 12.34; a null result gives 0.0.
            uav.fcData.altitude = (res?.Altitude ?: 0) * 0.01
            uav.fcData.flightError = res?.FlightState ?: 0
            uav.fcData.altitudeUpdateTime = System.currentTimeMillis()
            // Any SonarEnabled value above 0 counts as enabled.
            uav.fcData.sonarEnabledOption = (res?.SonarEnabled ?: 0) > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val cmd = CommandManager.fcCommand.getIMUData(FCImuData())
            // This request sets no timeout, so it uses the session call's default.
            val res = session.call(cmd).setTo(uav.localEndpoint).retry(0).execute().getResult()
            res?.let {
                // Copies indices 0 to 2 into the existing arrays in place. A null result leaves
                // the previous values, and a shorter array throws, which is caught below after a
                // partial copy.
                for (i in 0..2) uav.imuData.Imu1Gyro[i] = res.Imu1Gyro[i]
                for (i in 0..2) uav.imuData.Imu2Gyro[i] = res.Imu2Gyro[i]
                for (i in 0..2) uav.imuData.Imu3Gyro[i] = res.Imu3Gyro[i]

                for (i in 0..2) uav.imuData.Imu1Accel[i] = res.Imu1Accel[i]
                for (i in 0..2) uav.imuData.Imu2Accel[i] = res.Imu2Accel[i]
                for (i in 0..2) uav.imuData.Imu3Accel[i] = res.Imu3Accel[i]
                for (i in 0..2) uav.imuData.GyroState[i] = res.GyroState[i]
                for (i in 0..2) uav.imuData.AccelState[i] = res.AccelState[i]
            }
            Timber.d("imu data: " + uav.imuData.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Sent on every pass with no interval check; a null result stores 0 for both the TF mode and
     * the self-check status.
     */
    private fun getOutput1Data(session: ISession, uav: Uav) {
        try {
            val cmd = CommandManager.fcCommand.getFCOutputData1(FCOutput1Data())
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.fcData.tfMode = res?.TFMode ?: 0
            uav.fcData.selfCheckStatus = res?.SelfCheckStatus ?: 0
            Timber.d("fc output 1: " + res)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requested at most every 1568 ms since batteryData.updateTime; both success and failure also
     * update the local link status.
     */
    private fun getBatteryData(session: ISession, uav: Uav, now: Long) {
        if (now - uav.batteryData.updateTime < 1568)
            return
        try {
            val cmd = CommandManager.fcCommand.batteryStatus
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.batteryData.update(res)
            Timber.d("getBatteryData OK")
            uav.getLinkStatus(Uav.LINK_LOCAL).ok()
        } catch (e: Exception) {
            e.printStackTrace()
            uav.getLinkStatus(Uav.LINK_LOCAL).fail()
        }
    }


    /**
     * Requested only while moduleManager.isOnline(3) is true, and at most every 1300 ms since
     * rtkData.updateTime.
     */
    private fun getRtkStatus(session: ISession, uav: Uav, now: Long) {
        if (!uav.moduleManager.isOnline(3)) return
        if (now - uav.rtkData.updateTime < 1300)
            return
        try {
            val cmd = CommandManager.gpsCommand.getRTKStatus()
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.rtkData.update(res)
            Timber.d("rtkData:" + uav.rtkData.toString())
            uav.getLinkStatus(Uav.LINK_LOCAL).ok()
        } catch (e: Exception) {
            e.printStackTrace()
            uav.getLinkStatus(Uav.LINK_LOCAL).fail()
        }
    }

    /**
     * Sent on every pass with no interval check, and it updates the local link status like the
     * battery and RTK reads.
     */
    private fun getPowerData(session: ISession, uav: Uav, now: Long) {
        try {
            val cmd = CommandManager.fcCommand.powerSystemStatus
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.powerSystemData.update(res)
            Timber.d("getPowerData OK")
            uav.getLinkStatus(Uav.LINK_LOCAL).ok()
        } catch (e: Exception) {
            e.printStackTrace()
            uav.getLinkStatus(Uav.LINK_LOCAL).fail()
        }
    }

    /**
     * Camera status, light sensor, gimbal and work-mode requests share a 500 ms gate on
     * cameraData.updateTime. The photo count uses its own 5000 ms gate and the SD-card state uses
     * a 3000 ms gate.
     */
    private fun getCameraData(session: ISession, uav: Uav, now: Long) {
        if (now - uav.cameraData.updateTime >= 500) {
            try {
                val data = GetCameraStatusData().also { it.wp_current_status = 0x80 }
                val cmd = CommandManager.cameraCommand.getCameraStatus2(data)
                val res = session.call(cmd)
                        .setTo(uav.localEndpoint)
                        .timeout(DEFAULT_TIMEOUT)
                        .retry(0)
                        .execute()
                        .getResult()
                res?.let {
                    Timber.d(res.toString())
                    if (!it.checkValid()) {
                        uav.cameraData.update(it)
                        uav.getLinkStatus(Uav.LINK_LOCAL).ok()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                uav.getLinkStatus(Uav.LINK_LOCAL).fail()
            }

            try {
                // Checked after the status update above, so the flag from this pass's reply
                // decides whether the light sensor is read.
                if (uav.cameraData.isMultiCamera) {
                    val cmd = CommandManager.cameraCommand.getLightSensorData()
                    val res = session.call(cmd)
                            .setTo(uav.localEndpoint)
                            .timeout(DEFAULT_TIMEOUT)
                            .retry(0)
                            .execute()
                            .getResult()
                    uav.cameraData.updateLightSensorData(res)
                }
            } catch (e: Exception) {
            }

            try {
                // Read only for a gimbal camera, as reported in cameraData.
                if (uav.cameraData.isGimbalCamera) {
                    val cmd = CommandManager.cameraCommand.getYuntaiData(GetYuntaiData())
                    val res = session.call(cmd)
                            .setTo(uav.localEndpoint)
                            .timeout(DEFAULT_TIMEOUT)
                            .retry(0)
                            .execute()
                            .getResult()
                    uav.cameraData.updateGimbalData(res)
                }
            } catch (e: Exception) {
            }

            if (checkCameraWorkMode) {
                try {
                    val cmd = CommandManager.cameraCommand.switchWorkMode(WorkModeData().also {
                        it.mode = 0
                    })
                    val res = session.call(cmd)
                        .setTo(uav.localEndpoint)
                        .retry(0)
                        .execute()
                        .getResult()
                    // A null reply leaves the previous work mode and pattern unchanged.
                    if (res != null) {
                        uav.cameraData.cameraWorkMode = res.cameraType
                        uav.cameraData.cameraWorkModeType = res.workparrtern
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Needs a route with a land_name. updateCloudDataTime is set only after a reply, so
        // without a route the check runs again on every pass. This call and the SD-state call set
        // no timeout or retry.
        if (now - uav.cameraData.updateCloudDataTime >= 5000) {
            try {
                val land_name = uav.taskData.route?.land_name
                if (land_name != null) {
                    Timber.d("get photo list:" + land_name)
                    val data = SDCardPhotoCountData()
                    // The task name field holds at most 32 bytes
                    land_name.toByteArray(Charsets.UTF_8).copyInto(data.taskName, 0, 0,
                            if (land_name.toByteArray(Charsets.UTF_8).size > 32) 32 else land_name.toByteArray(Charsets.UTF_8).size)
                    // After the copy above, a 40-byte UTF-8 name sends only its first 32 bytes,
                    // and a 10-byte name fills the first 10 bytes of taskName while the rest keep
                    // their initial values.
                    val cmd = CommandManager.otherCommand.getPhotoCountInSd(data)
                    val res = session.call(cmd)
                            .setTo(uav.localEndpoint)
                            .execute()
                            .getResult()
                    val count = res?.count ?: 0L
                    // A zero, negative or null count is stored as 0.
                    uav.cameraData.sdCardImageCount = if (count > 0) count else 0
                    Timber.d("sd count:" + count.toString())
                    Timber.d("sd count2:" + uav.cameraData.sdCardImageCount.toString())
                    uav.cameraData.updateCloudDataTime = now
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Gated on strictly more than 3000 ms. The timestamp below is set even when the read
        // throws, so a failure also waits the full interval, and a null reply stores 0.
        if (now - uav.sdCardStateUpdateTime > 3000) {
            try {
                val cmd = CommandManager.otherCommand.getSDCardState()
                val res = session.call(cmd)
                        .setTo(uav.localEndpoint)
                        .execute()
                        .getResult()
                uav.sdCardState = res?.data ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uav.sdCardStateUpdateTime = now
        }

    }

    /**
     * The match is case-sensitive on the end of each name, so "a.JPG" counts while "a.jpg" and
     * "a.JPEG" do not. An empty list returns 0.
     */
    private fun getPhotoNumber(fileList: List<String>): Int {
        var count = 0
        fileList.forEach {
            if (it.endsWith("JPG"))
                count++
        }
        return count
    }

    /**
     * Runs only when moduleManager.contain(22) is true, and at most every 1000 ms since
     * opticalFlowData.lastUpdateAt. Failures are silently ignored.
     */
    private fun getOpticalFlow(session: ISession, uav: Uav, now: Long) {
        if (!uav.moduleManager.contain(22))
            return
        if (now - uav.opticalFlowData.lastUpdateAt < 1000)
            return
        try {
            val cmd = CommandManager.otherCommand.getOpticalFlow()
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            uav.opticalFlowData.update(res)
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on every pass when moduleManager.contain(23) is true. A null reply leaves the radar
     * data unchanged.
     */
    private fun getOmniRadarData(session: ISession, uav: Uav, now: Long) {
        if (!uav.moduleManager.contain(23))
            return
        try {
            val cmd = CommandManager.fcCommand.getSensesOfRadar(FCRadarData())
            val res = session.call(cmd)
                    .setTo(uav.localEndpoint)
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(0)
                    .execute()
                    .getResult()
            res?.let {
                Timber.d(it.toString())
                uav.radarData.update(it.distance)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
