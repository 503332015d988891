/*
 * Polls remote-controller status and module info on a background task and writes the results into
 * the shared RC in DeviceDataRepo. start launches a loop that re-reads the session each pass. stop
 * clears a volatile flag and cancels the task. UpdateTimeChecker limits the two updates to one run
 * per 3000 ms. Each update also has its own guard: status is skipped if it was refreshed under 1 s
 * ago, and modules are refreshed at most every 15 s unless invalidated.
 */
package com.ralranix.geo.xstation.device

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommands
import com.ralranix.agri.operation.session.protocol.rc.model.RCModuleInfo
import com.ralranix.agri.operation.session.protocol.rc.model.RCStatusData
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.rover.RCCommandFactory
import com.ralranix.agri.operation.session.session.ISessionProvider
import com.ralranix.geo.xstation.device.model.DeviceDataRepo

class RcDataLooper {
    /**
     * Kept so stop can cancel the running task.
     */
    private var task: SimpleTask<Int, Unit>? = null
    private val updateTime = UpdateTimeChecker()

    /**
     * Resolved on every read, so a session that appears after start is picked up on the next pass.
     */
    private val session: ISession?
        get() {
            return sessionProvider?.getSession()
        }

    /**
     * Looked up once through the router; if the route yields nothing or another type, the safe
     * cast leaves null and the loop only sleeps.
     */
    private val sessionProvider: ISessionProvider? =
            ARouter.getInstance().build("/geosurvey/session").navigation() as? ISessionProvider

    /**
     * Volatile so a stop from another thread is seen by the loop's while check.
     */
    @Volatile
    private var started = false


    fun start() {
        started = true
        task = object : SimpleTask<Int, Unit>() {
            override fun run() {
                runLoop()
            }

            @Throws(InterruptedException::class)
            protected fun runLoop() {
                // The session is read on every pass; while it is null, the loop
                // only sleeps every 100 ms until stopped.
                do {
                    val session = session
                    if (session == null) {
                        Thread.sleep(100)
                    } else {

                        val rc = DeviceDataRepo.instance.rc

                        // Example: on the first pass id 1 has no stamp, so both updates run; the
                        // next run comes only once more than 3000 ms have passed since that run
                        // finished.
                        updateTime.check(1, 3000) {
                            updateRcStatus(session, rc, 0)
                            updateRcModuleData(session,rc)
                        }


                    }
                } while (started)
            }


        }
        task?.start()
    }


    fun stop() {
        started = false
        // Only a running task is cancelled; the cleared flag alone ends a loop that is between
        // passes.
        if (task?.isRunning == true) {
            task!!.cancel()
        }
    }

    class UpdateTimeChecker {
        private val lastTimeHash = HashMap<Int, Long>()

        fun check(id: Int, timeout: Long, func: () -> Unit) {
            // A missing id counts as time 0, so the first check for any id runs immediately.
            val lastTime = lastTimeHash[id] ?: 0
            if (System.currentTimeMillis() - lastTime > timeout) {
                func.invoke()
                // The stamp is taken after func returns, so the interval counts from the end of
                // the last run.
                lastTimeHash[id] = System.currentTimeMillis()
            }
        }
    }

    companion object {
        /**
         * Per-call timeout in milliseconds shared by the status and module requests.
         */
        const val timeout = 200L
        /**
         * Built once; the factory registered for RCCommand turns RCCommands methods into commands
         * for session.call.
         */
        val api: RCCommands = ProtocolRetrofit.Builder().addCommandFactory(RCCommand::class.java, RCCommandFactory() as ICommandFactory).build().create(RCCommands::class.java)
        var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")
        /**
         * Starts true so the first module request skips the 15 s guard.
         */
        var invalidateRCModule = true

        internal fun updateRcStatus(session: ISession, rc: RC, retry: Int): Boolean {
            // Example: an updateAt 500 ms ago gives diff 500, so the call is skipped and false is
            // returned without touching the link status.
            val diff = System.currentTimeMillis() - rc.status.updateAt
            if (diff < 1000) {
                return false
            }
            return try {
                val startTime = System.currentTimeMillis()
                // A null result returns false without marking the link ok or failed.
                val status = session.call(api.getStatus() as ICommand<*>).timeout(timeout).retry(retry).execute().result as RCStatusData? ?: return false
                val endTime = System.currentTimeMillis()
                println("XWiFiLink cost time = " + (endTime - startTime))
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
                // Only the first two link-key entries are copied.
                rc.status.rc_linkkey[0] = status.rc_linkkey[0]
                rc.status.rc_linkkey[1] = status.rc_linkkey[1]
                // Stamped only after every field is copied, which feeds the 1 s guard above.
                rc.status.updateAt = System.currentTimeMillis()
                rc.linkStatus.ok()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including a timeout, marks the link failed and reports no update.
                rc.linkStatus.fail()
                false
            }

        }

        internal fun updateRcModuleData(session: ISession, rc:RC) {

            // Refresh at most every 15 s unless the module list was invalidated
            if(!invalidateRCModule) {
                if(System.currentTimeMillis() - rc.modules.lastUpdateTime < 15000) {
                    return
                }
            }

            try {
                val moduleList = mutableListOf<RCModule>()
                // A null result returns early and leaves the invalidation flag as it was.
                val info = session.call(api.getModuleList(0) as ICommand<*>).timeout(timeout).retry(0).execute().result as RCModuleInfo? ?: return
                info.list.forEach {
                    val module = RCModule()
                    module.type = it.type
                    module.hardwareVersion=  it.hardwareVersion
                    module.softwareVersion= it.softwareVersion
                    moduleList.add(module)
                }

                // The stored modules are replaced only after every entry has been converted.
                rc.modules.update(moduleList)
                invalidateRCModule = false
            }catch (e:Exception) {
                e.printStackTrace()
                // Set on failure so the next pass retries without waiting out the 15 s guard.
                invalidateRCModule = true
            }
        }
    }
}
