/*
 * Runs mesh device discovery on a SimpleProgressTask over an ISession. startDiscovery cancels any
 * previous task and builds a new one that copies discoveryTime and usePairingProfile. It maps each
 * published Progress to callback calls: found devices and status messages. The task can first
 * write a pairing configuration into the link module and wait for the network. It then broadcasts
 * DLS find commands until it is cancelled or discoveryTime elapses. The discovering flag, shared
 * by start, cancel and run, ends the search loop.
 */
package com.ralranix.geomatics.survey.component.device.utils

import android.content.Context

import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.model.DiscoveryDevice
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.executor.SimpleProgressTask

import timber.log.Timber

class MeshDeviceDiscoveryHelper(
    val context: Context,
    var session: ISession?,
    val callback: Callback
) : IDeviceDiscoveryHelper {

    interface Callback {
        fun onMeshDeviceDiscoveryStarted()
        fun onMeshDeviceDiscoveryStopped()

        fun onMeshDeviceDiscoveryStatus(status: Int, msg: String)

        fun onMeshDeviceFound(deviceDiscovery: DiscoveryDevice)
        fun onMeshDeviceDiscoveryError(e: Throwable)
    }

    var usePairingProfile: Boolean = true
    /**
     * Copied into every new task, so it overrides the task's own 8-minute default; 5 * 60 * 1000 =
     * 300000 ms.
     */
    var discoveryTime: Int = 5 * 60 * 1000

    // 发现设备任务
    private var task: DiscoveryDeviceTask? = null

    /**
     * run() blocks in sleeps, pings and session calls for the whole discovery.
     */
    class DiscoveryDeviceTask(
        private val session: ISession
    ) : SimpleProgressTask<DiscoveryDeviceTask.Progress, Boolean>() {
        var discoveryTime: Int = 8 * 60 * 1000
        var usePairingProfile: Boolean = true

        /**
         * Each search round overwrites this, so cancel() can abort only the most recent find call.
         */
        private var call: ISessionCall<*>? = null
        /**
         * Set true only in start(); if run() is invoked without start(), the search loop is
         * skipped entirely.
         */
        private var discovering: Boolean = false

        override fun run(): Boolean {
            Timber.d("start device discovery...")
            val startTime = System.currentTimeMillis()
            var msg = Progress().apply {
                message = Res.getString(R.string.devices_discovery_init_network)
            }
            publishProgress(msg)

            if (usePairingProfile) {
                val environmentNetworkAddress = UsbEndPoint(MeshManager.meshAddress).address

                val meshIdNew = MeshId.from("FFFFFFFF").data

                msg = Progress().apply {
                    message = Res.getString(R.string.devices_discovery_check_connection)
                }
                publishProgress(msg)
                // The ping result is ignored, and configuration proceeds either way.
                XLinkProfileUtils.ping(session, 500, 10)

                msg = Progress().apply {
                    message = Res.getString(R.string.devices_discovery_network_config)
                }
                publishProgress(msg)

                // Retries the config write every second until one returns without an exception, or
                // until the task stops running. WiFi sessions use a dedicated write path.
                while (isRunning) {
                    try {
                        when (session) {
                            is WiFiSession -> {
                                XLinkProfileUtils.writeConfigByWiFi(
                                    session, environmentNetworkAddress, meshIdNew
                                )
                            }
                            else -> {
                                XLinkProfileUtils.writeConfig(
                                    session, 0, environmentNetworkAddress, meshIdNew
                                )
                            }
                        }
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Thread.sleep(1000)
                    }
                }

                // 模块间配对配置
                XLinkProfileUtils.exitConfigMode(session, 20, false)

                // 等待网络发现完成
                var connected = false
                var retry = 0
                // Up to 30 single pings about a second apart. Discovery continues even if none
                // succeeds.
                while (!connected && retry < 30) {
                    retry++
                    msg = Progress().apply {
                        // The third attempt shows the message followed by "(3)".
                        message = Res.getString(R.string.devices_discovery_waiting_for_network) + "(${retry})"
                    }
                    publishProgress(msg)
                    connected = XLinkProfileUtils.ping(session, 1, 1)
                    if (!connected)
                        Thread.sleep(1000)
                }
            }

            // 请重启无人机
            msg = Progress().apply {
                message = Res.getString(R.string.devices_discovery_restart_uav)
                // Status 1006 lets the callback tell the restart prompt apart from other messages,
                // which keep status 0.
                status = 1006
            }
            publishProgress(msg)
            Thread.sleep(1500)

            // 搜索飞机
            var readYCount = 0
            // Elapsed time is measured from the start of run(), so time spent pairing counts
            // against discoveryTime.
            while (discovering && (System.currentTimeMillis() - startTime) < discoveryTime) {
                try {
                    // 刷新界面进度显示
                    msg = Progress().apply {
                        // The dot suffix cycles from zero to five dots as readYCount grows.
                        message = Res.getString(R.string.devices_discovery_search_devices) + getDotString(readYCount++, 6)
                    }
                    publishProgress(msg)
                    // Each round sends a fresh broadcast to the mesh broadcast address, with one
                    // retry and a 5000 ms timeout.
                    this@DiscoveryDeviceTask.call = session.call(DLSFindCommand<RawBuffer>(RawBuffer::class.java))
                        .setTo(DLSMeshEndPoint(MeshManager.broadcastAddress))
                        .retry(1)
                        .timeout(5000)
                    this@DiscoveryDeviceTask.call?.asyncCall(object : BroadCallback {
                        override fun onBroadStarted(succeed: Boolean) {
                        }

                        override fun onBroading(found: ByteArray) {
                            // Replies are not deduplicated here, so a device can be reported in
                            // every round. DiscoveryDevice's IP-based equality lets receivers
                            // merge them.
                            val device = DiscoveryDevice.from(found)
                            Timber.d("found device: $device")
                            publishProgress(Progress().apply {
                                foundDevice = device
                            })
                        }

                        override fun onBroadFinished(results: MutableList<ByteArray>) {
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Thread.sleep(500L)
            }
            // Cleared so isDiscovering() reports false after a timeout as well as after cancel.
            discovering = false
            // 搜索结果
            msg = Progress().apply {
                message = Res.getString(R.string.devices_discovery_search_result)
            }
            publishProgress(msg)
            Timber.d("stop device discovery...")
            return true
        }

        private fun getDotString(displayCount: Int, max: Int): String {
            // For example, displayCount 8 with max 6 gives 8 % 6 = 2 dots.
            val i = displayCount % max
            var dotString = ""
            for (j in 0 until i) {
                dotString += "."
            }
            return dotString
        }

        override fun start() {
            discovering = true
            super.start()
        }

        override fun cancel() {
            // Clearing the flag ends the search loop at its next check. Cancelling the call aborts
            // the pending broadcast.
            discovering = false
            call?.cancel()
            super.cancel()
        }

        fun isDiscovering(): Boolean {
            return discovering
        }

        /**
         * A progress carries either a message with its status or a found device; unset fields stay
         * null or 0.
         */
        inner class Progress {
            var message: String? = null
            var status: Int = 0
            var foundDevice: DiscoveryDevice? = null
        }
    }

    override fun startDiscovery() {
        task?.cancel()
        // With a null session no task starts and no callback fires, though any previous task has
        // already been cancelled.
        session?.apply {
            task = DiscoveryDeviceTask(this).apply {
                discoveryTime = this@MeshDeviceDiscoveryHelper.discoveryTime
                usePairingProfile = this@MeshDeviceDiscoveryHelper.usePairingProfile
                onProgress { progress ->
                    progress?.let { data ->
                        data.foundDevice?.apply { callback.onMeshDeviceFound(this) }
                        // A found device and a message are handled independently, so one progress
                        // could trigger both callbacks.
                        data.message?.apply { callback.onMeshDeviceDiscoveryStatus(data.status, this) }
                    }
                }
                    .onSuccess {
                        callback.onMeshDeviceDiscoveryStopped()
                    }
                    .onError {
                        callback.onMeshDeviceDiscoveryError(it)
                    }
            }
            task?.start()
            // Fires right after start(), not when pairing or search actually begins.
            callback.onMeshDeviceDiscoveryStarted()
        }
    }

    override fun isDiscovering(): Boolean {
        // False when no task has been created yet.
        return task?.isDiscovering() ?: false
    }

    override fun stopDiscovery() {
        // Leaves the task reference in place. isDiscovering() turns false because cancel() clears
        // the flag.
        task?.cancel()
    }
}
