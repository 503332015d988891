/*
 * Runs one background thread that polls the remote controller through the session held by
 * RTK.session and writes the results into RCManager's current RC. Each pass waits 200 ms. A
 * missing or closed session marks the link offline. A WiFi session is first probed by reading its
 * version. Link configuration is set up when the thread starts and again after a WiFi link loss.
 * Status is polled at most every 2 s, and the module list is fetched only after a status refresh,
 * at most every 10 s, except on the first load.
 */
package com.ralranix.agri.rtkbasesetting.repo

import android.util.Log
import com.xa.kit.widget.rc.RCManager
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

class RCDataLooper : DataLooper("RCDataLooper") {
    companion object {
        /**
         * Lazily created singleton, so every caller controls the same thread and flags.
         */
        val INSTANCE by lazy { RCDataLooper() }
    }

    private var looperThread: Thread? = null
    private var isRunning = false
    private var rcSetupTime = 0L
    /**
     * While true, the module list is fetched without the 10 s throttle. It is set back to true on
     * stop and whenever a module fetch throws.
     */
    private var firstLoadRCModule = true

    /**
     * When false, the loop never runs exitConfigMode or initConfig and polls with the session as
     * it is.
     */
    var updateLinkConfig: Boolean = true

    override fun start() {
        // The old thread is interrupted and joined with no timeout before the new one is created,
        // so the old loop has finished before the new thread sets isRunning back to true.
        isRunning = false
        looperThread?.interrupt()
        looperThread?.join()
        looperThread = Thread(looperRun)
        looperThread?.start()
    }

    override fun stop() {
        isRunning = false
        // Resetting this makes the next run fetch the module list on its first status refresh.
        firstLoadRCModule = true
        looperThread?.interrupt()
        try {
            // The join waits at most 100 ms, and the reference is kept while the thread is
            // still running, so the next start waits for it.
            looperThread?.join(100)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            if (looperThread?.isAlive != true) {
                looperThread = null
            }
        }
    }

    fun isRunning() = isRunning


    //轮询
    private val looperRun = Runnable {
        Log.d("DEBUG", "Local Looper start")
        try {
            // Local to each thread run, so every start repeats the config setup.
            var initConfig = true
            isRunning = true
            while (isRunning) {
                val session = RTK.session
                val localSession = session.session
                val current = RCManager.getCurrent()
                if (localSession == null || !localSession.isOpened()) {
                    current.linkStatus.offline()
                    sleep(200)
                    continue
                }

                var isOnline = true

                // On a WiFi session, a successful readVersion marks the link ok and an exception
                // marks it failed. A failure also sets initConfig, so configuration runs again
                // once the link returns. Other session types leave isOnline true.
                if (localSession is WiFiSession) {
                    //尝试重试连接
                    try {
                        XLinkProfileUtils.readVersion(localSession).toString()
                        current.linkStatus.ok()
                    } catch (ex: java.lang.Exception) {
                        current.linkStatus.fail()
                    }
                    isOnline = current.linkStatus.isOnLine
                    if (!current.linkStatus.isOnLine) {
                        initConfig = true
                    }
                }
                if (updateLinkConfig && initConfig) {
                    try {
                        Log.d("DEBUG", "INIT Config")
                        // If the session is still in config mode, it is exited before initConfig.
                        // On any exception initConfig stays true and the pass restarts after 100
                        // ms, so no status is read until setup succeeds.
                        if (XLinkProfileUtils.isConfigModeEnabled(localSession)) {
                            XLinkProfileUtils.exitConfigMode(localSession, 10, false)
                        }

                        localSession.initConfig()
                        Log.d("DEBUG", "INIT Config OK")
                        initConfig = false
                    } catch (ex: java.lang.Exception) {
                        Log.e("DEBUG", "INIT Config Fail: ${ex.message}")
                        sleep(100)
                        continue
                    }
                }

                if (isOnline) {
                    // The module list is fetched only in passes where a fresh status was read, so
                    // it follows the 2 s status rhythm.
                    if (getRCStatusData(localSession, current)) {
                        getRCModuleData(localSession, current)
                    }
                }
                sleep(200)
            }
        } catch (ex: InterruptedException) {
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        Log.w("DEBUG", "data update thread over")
    }

    private fun getRCStatusData(session: ISession, rc: RC): Boolean {
        // Example: if the status was updated 1500 ms ago, this returns false with no call. After
        // 2000 ms, a new read is made.
        if ((System.currentTimeMillis() - rc.status.updateAt) < 2000) {
            return false
        }
        try {
            val status =
                session.call(CommandManager.rcCommand.getStatus())
                    .retry(0)
                    .execute()
                    .result

            // A null result returns false without changing linkStatus.
            if (status == null) {
                return false
            }
            // Fields are copied one by one onto the existing status object, so holders of
            // rc.status see the new values. Only the first two link-key entries are copied.
            rc.status.control_status = status.control_status
            rc.status.charge_status = status.charge_status
            rc.status.spray_status = status.spray_status
            rc.status.ultrasonic_status = status.ultrasonic_status
            rc.status.heat_status = status.heat_status
            rc.status.battery_power = status.battery_power
            rc.status.voice_level = status.voice_level
            rc.status.joystick_mode = status.joystick_mode
            rc.status.temperature = status.temperature
            rc.status.radio_rssi = status.radio_rssi
            rc.status.heat_switch = status.heat_switch
            rc.status.link_status = status.link_status
            rc.status.air_address = status.air_address
            rc.status.rc_linkkey[0] = status.rc_linkkey[0]
            rc.status.rc_linkkey[1] = status.rc_linkkey[1]
            rc.status.updateAt = System.currentTimeMillis()
            rc.linkStatus.ok()
            return true
        } catch (ex: Exception) {
            // A failed call marks the link failed, but this alone does not set initConfig.
            rc.linkStatus.fail()
        }
        return false
    }

    private fun getRCModuleData(session: ISession, rc: RC) {
        try {
            if (!firstLoadRCModule) {
                // Example: if the modules were updated 4 s ago and this is not the first load, the
                // fetch is skipped until 10 s have passed.
                if ((System.currentTimeMillis() - rc.modules.lastUpdateTime) < 10000) {
                    return
                }
            }

            val temp = ArrayList<RCModule>()
            val moduleInfo =
                session.call(CommandManager.rcCommand.getModuleList(0)).retry(0).execute().result
            // A null list returns early and leaves firstLoadRCModule unchanged, so the next status
            // refresh tries again without the throttle.
            if (moduleInfo == null) {
                return
            }
            for (m in moduleInfo.list) {
                val item = RCModule()
                item.type = m.type
                item.hardwareVersion = m.hardwareVersion
                item.softwareVersion = m.softwareVersion
                temp.add(item)
            }
            rc.modules.update(temp)
            firstLoadRCModule = false
        } catch (ex: Exception) {
            Log.w("DEBUG", "get RC module fail: $ex")
            firstLoadRCModule = true
        }
    }

    private fun sleep(time: Long) {
        // Thread.sleep throws InterruptedException when the thread is interrupted, which ends the
        // loop through the outer catch.
        Thread.sleep(time)
    }
}
