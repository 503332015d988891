/*
 * Runs one background thread that polls the local session, keeping the current RC's link state,
 * status, module list and UAV link settings up to date. Each pass checks the link on WiFi
 * sessions, runs link config once per link, and then refreshes status; modules and UAV settings
 * follow only when a fresh status was stored. start() replaces any running thread and stop() ends
 * it. The loop keeps going only while isRunning is set and it is still the thread held in
 * looperThread, so a replaced thread ends by itself. Status, module and setup timestamps throttle
 * the work, since a pass runs about every 200 ms.
 */
package com.ralranix.geomatics.survey

import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.IDLSEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.TestModeResult
import com.ralranix.agri.operation.session.protocol.rc.model.PlaneInfoData
import com.ralranix.agri.operation.session.protocol.rc.model.RCModuleInfo
import com.ralranix.agri.operation.session.protocol.rc.model.RCStatusData
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager

import java.util.ArrayList

import timber.log.Timber

class RCDataUpdateLooperManager {

    companion object {
        /**
         * The lazy delegate creates the single shared instance on first access, using Kotlin's
         * default synchronized initialization.
         */
        val INSTANCE: RCDataUpdateLooperManager by lazy {
            RCDataUpdateLooperManager()
        }
    }

    /**
     * Cleared by start() and stop() to end the loop, and set true only inside the runnable, so
     * isRunning() reports true only once a new thread's body has begun.
     */
    private var isRunning = false
    /**
     * Volatile so the loop's identity check sees a replacement or the null written by stop().
     */
    @Volatile
    private var looperThread: Thread? = null
    private var rcSetupTime = 0L

    /**
     * While true, getRCModuleData skips its 10 s throttle; stop() and a failed fetch set it back
     * to true.
     */
    private var firstLoadRCModule = true
    /**
     * When false, link config init is skipped for the whole run.
     */
    var updateLinkConfig = true

    private val looperRun = Runnable {
        Timber.d("Local Looper start")
        try {
            isRunning = true
            // Set after initConfig succeeds and cleared when a WiFi link goes offline, so config
            // runs again after a reconnect.
            var initFc = false


            while (isRunning && Thread.currentThread() == looperThread) {

                val localSession: ISession? = SessionManager.getLocalSession()
                val rc: RC = RCManager.current

                if (localSession != null && localSession.isOpened) {
                    // A silent session pauses for 500 ms and skips every check, including the link
                    // probe.
                    if (SessionManager.isSilent()) {
                        Timber.d("session silent")
                        sleep(500)
                        continue
                    }

                    // Stays true for non-WiFi sessions, so only WiFi sessions gate status polling
                    // on the probe below.
                    var isLinked = true

                    if (localSession is WiFiSession) {


                        // readVersion is only a liveness probe; its text is discarded and any
                        // exception marks the link failed.
                        try {
                            //check link
                            XLinkProfileUtils.readVersion(localSession).toString()
                            rc.linkStatus.ok()
                        } catch (e: Exception) {
                            rc.linkStatus.fail()
                        }

                        isLinked = rc.linkStatus.isOnLine
                        if (!rc.linkStatus.isOnLine) {
                            initFc = false
                        }
                    }

                    // update link config
                    if (updateLinkConfig && !initFc) {
                        var isInitOk = false
                        var e: Exception? = null
                        try {
                            Timber.d("INIT Config")
                            // If the session is in config mode, that mode is exited before
                            // initConfig is called.
                            val rf = XLinkProfileUtils.isConfigModeEnabled(localSession)
                            if (rf) {
                                XLinkProfileUtils.exitConfigMode(localSession, 10, false)
                            }
                            localSession.initConfig()
                            Timber.d("INIT Config OK")
                            isInitOk = true
                            initFc = true
                        } catch (ie: Exception) {
                            e = ie
                        }

                        // On failure the pass retries after 100 ms with initFc still false, so no
                        // status polling happens until config succeeds.
                        if (!isInitOk) {
                            Timber.e("INIT Config Fail: " + e?.message)
                            sleep(100)
                            continue
                        }
                    }

                    //加载遥控器状态
                    if (isLinked && getRCStatusData(localSession, rc)) {
                        //加载遥控器模块
                        getRCModuleData(localSession, rc)

                        // 设置遥控器连接无人机
                        setRCUav(localSession, rc)
                    }

                    // Sets the pace of about one pass every 200 ms when connected.
                    sleep(200)
                } else {
                    // With no session or a closed one, the RC is marked offline every pass.
                    rc.linkStatus.offline()

                    sleep(200)
                }
            }
        } catch (ignore: InterruptedException) {
        } catch (ignore: Exception) {

            // Any other exception also ends the loop, and the thread stays ended until start()
            // runs again.
            ignore.printStackTrace()
        }

        Timber.w("data update thread over")
    }


    /**
     * Clears the flag, then interrupts the old thread and waits for it with no timeout before
     * launching a new thread.
     */
    fun start() {
        isRunning = false
        if (looperThread != null) {
            looperThread?.interrupt()
            looperThread?.join()
        }

        looperThread = Thread()
        looperThread = Thread(looperRun)
        looperThread!!.start()

        Timber.d("start()")
    }

    /**
     * Resetting firstLoadRCModule makes the next run load modules on its first successful status
     * read.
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
            // Clearing looperThread even after a timed-out join makes an unfinished thread fail
            // its identity check and exit.
            looperThread = null
        }

        Timber.d("stop()")
    }

    fun isRunning(): Boolean {
        return isRunning
    }

    /**
     * Returns true only when new status was stored; calls within 2000 ms of rc.status.updateAt
     * return false at once, e.g. 1500 ms after the last update, so the module and UAV steps in the
     * loop also run at most once per 2 s.
     */
    private fun getRCStatusData(session: ISession, rc: RC): Boolean {
        if (System.currentTimeMillis() - rc.status.updateAt < 2000) {
            return false
        }
        Timber.d("get RC status")

        try {
            val data: RCStatusData? = session.call(
                CommandManager.rcCommand.getStatus()
            ).retry(0).execute().getResult()
            // A null result returns false without touching the link status, unlike an exception.
            if (data == null) {
                return false
            }
            rc.status.control_status = data.control_status
            rc.status.charge_status = data.charge_status
            rc.status.spray_status = data.spray_status
            rc.status.ultrasonic_status = data.ultrasonic_status
            rc.status.heat_status = data.heat_status
            rc.status.battery_power = data.battery_power
            rc.status.voice_level = data.voice_level
            rc.status.joystick_mode = data.joystick_mode
            rc.status.temperature = data.temperature
            rc.status.radio_rssi = data.radio_rssi
            rc.status.heat_switch = data.heat_switch
            rc.status.link_status = data.link_status
            rc.status.air_address = data.air_address
            // Only the first two link key entries are copied.
            rc.status.rc_linkkey[0] = data.rc_linkkey.get(0)
            rc.status.rc_linkkey[1] = data.rc_linkkey.get(1)
            // The timestamp is written after every field, so a throw partway keeps the old time
            // and the next pass tries again.
            rc.status.updateAt = System.currentTimeMillis()
            rc.linkStatus.ok()

            return true
        } catch (e: Exception) {
            Timber.w("get RC status fail: $e")
            rc.linkStatus.fail()
        }


        return false
    }


    /**
     * Refreshes at most every 10 s unless firstLoadRCModule is set; e.g. a last update 4 s ago
     * with the flag cleared returns at once. The list is built in full and then handed to
     * rc.modules.update in one call.
     */
    private fun getRCModuleData(session: ISession, rc: RC) {
        try {
            if (!firstLoadRCModule && System.currentTimeMillis() - rc.modules.lastUpdateTime < 10 * 1000) {
                return
            }
            val arrayList = ArrayList<RCModule>()
            val rcModuleInfo: RCModuleInfo? =
                session.call(CommandManager.rcCommand.getModuleList(0))
                    .retry(0)
                    .execute().result
            // A null reply leaves firstLoadRCModule unchanged, so a pending first load is
            // attempted on the next status read.
            if (rcModuleInfo == null) {
                return
            }
            for (moduleInfoItem in rcModuleInfo.list) {
                val rcModule = RCModule()
                rcModule.type = moduleInfoItem.type
                rcModule.hardwareVersion = moduleInfoItem.hardwareVersion
                rcModule.softwareVersion = moduleInfoItem.softwareVersion
                arrayList.add(rcModule)
            }
            rc.modules.update(arrayList)

            firstLoadRCModule = false
        } catch (e: Exception) {
            Timber.w("get RC module fail: $e")
            // Forces the next status read to retry regardless of the 10 s throttle.
            firstLoadRCModule = true
        }

    }

    /**
     * The InterruptedException thrown by an interrupt during the pause reaches the runnable's
     * catch, which is how start() and stop() end a sleeping loop.
     */
    @Throws(InterruptedException::class)
    private fun sleep(time: Long) {
        Thread.sleep(time)
    }


    /**
     * Sends the current UAV's link settings to the RC each time a fresh status was read, returning
     * quietly when there is no current UAV, its local endpoint is not an EndPointGroup, or the
     * group's default is not an IDLSEndPoint.
     */
    private fun setRCUav(session: ISession, rc: RC) {
        Timber.d("setRCUav")

        try {
            val uav = UavManager.currentUav.value ?: return
            val endPoint: IEndPoint? = uav.localEndpoint
            if (endPoint !is EndPointGroup) {
                return
            }
            val defaultEP: IEndPoint? = endPoint.default
            if (defaultEP !is IDLSEndPoint) {
                return
            }


            // Picks the link key that rc_linkKey below is set to, by RC device type.
            val rcLinkKey = when (rc.deviceType) {
                1 -> defaultEP.linkKeys.acbKey
                20 -> defaultEP.linkKeys.acsKey
                21 -> defaultEP.linkKeys.acsKey
                else -> defaultEP.linkKeys.acbKey
            }

            val planeInfo = PlaneInfoData()
            planeInfo.airAddress = defaultEP.address

            // The ground address is obtained by wrapping the RC mesh address in a UsbEndPoint and
            // reading its address.
            val gndAddress = UsbEndPoint(rc.xlink.meshAddress)
            planeInfo.gndAddress = gndAddress.address

            planeInfo.meshId = rc.xlink.meshId

            // Only min(source, target) bytes are copied: if the hex yields 8 bytes and fcId holds
            // 12, only the first 8 are written and longer input is cut off.
            val fcIdData = HexString.toBytes(uav.fcId)
            System.arraycopy(
                fcIdData,
                0,
                planeInfo.fcId,
                0,
                Math.min(fcIdData.size, planeInfo.fcId.size)
            )

            planeInfo.app_linkKey = defaultEP.linkKeys.appKey

            planeInfo.rc_linkKey = rcLinkKey

            planeInfo.channel = rc.xlink.channel

            planeInfo.rc_mode = 3

            Timber.d("无人机控制信息:$planeInfo")
            val setResult: Boolean? = session.call(
                CommandManager.rcCommand.setPlaneInfo(planeInfo)
            ).retry(1)
                .execute().result
            // A null reply counts as failure.
            val success = setResult ?: false
            Timber.d("设置背夹无人机控制信息: $success")

            if (success) {
                // controlledUavSn changes only when the RC accepted the settings.
                UavManager.controlledUavSn = uav.sn
            }

            // Recorded whether the set succeeded or not, but not when an exception was thrown.
            rcSetupTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.d("set RC link key fail: $e")
        }

    }

    /**
     * Sends fcCommand.testMode(1) to the UAV's local endpoint with noWait(true), logs whatever
     * result comes back and swallows any exception.
     */
    private fun setRemoteControlKey(session: ISession, uav: Uav) {
        try {
            val endPoint = uav.localEndpoint
            val command: FCCommand<TestModeResult> = CommandManager.fcCommand.testMode(1)
            val result: TestModeResult? = session.call(command).noWait(true).setTo(endPoint).execute().result
            Timber.d("发送电子钥匙: $result")
        } catch (e: Exception) {
        }

    }


}
