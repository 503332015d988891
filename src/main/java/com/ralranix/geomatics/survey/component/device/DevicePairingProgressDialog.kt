/*
 * A dialog that cannot be dismissed by back or outside touch runs a background pairing task
 * against one device over the current session and reports the outcome to a listener. onResume
 * starts the task and onPause cancels it, so leaving and returning restarts pairing with a fresh
 * 60 s window. JoinNetworkTask nests a pairing payload inside a message pack inside an XLinkHS
 * command. It resends that command about once a second until the device answers, the session
 * closes, time runs out or cancel clears its flag. Progress values are remaining milliseconds,
 * shown as whole seconds in the countdown view.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.AppDomain
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.executor.SimpleProgressTask
import timber.log.Timber

class DevicePairingProgressDialog: BaseDialogFragment() {
    companion object {
        /**
         * The session and device are set as properties, not arguments, so a dialog recreated by
         * the system without going through here has them uninitialized and dismisses itself.
         */
        fun create(session: ISession, device: Device): DevicePairingProgressDialog {
            return DevicePairingProgressDialog().apply {
                this.session = session
                this.device = device
            }
        }
    }

    /**
     * Set only through create, and checked with isInitialized in onResume before any use.
     */
    lateinit var session: ISession
    lateinit var device: Device

    /**
     * When no listener is set, success, cancel and error outcomes are dropped and only the
     * dialog's own handling runs.
     */
    private var listener: OnDevicePairingListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.dialog_pairing_progress)
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The task is cancelled before the listener hears of the cancel, so a listener reacting to
        // it never overlaps a running send loop.
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            stop()
            listener?.onPairingCancel()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!::session.isInitialized || !::device.isInitialized) {
            dismiss()
            return
        }
        // Runs on every resume, so a pause and resume pair starts a new task and a new 60 s window
        // rather than continuing the old one.
        start(device)
    }

    override fun onPause() {
        super.onPause()
        stop()
    }

    fun setOnDevicePairListener(listener: OnDevicePairingListener) {
        this.listener = listener
    }

    interface OnDevicePairingListener {
        fun onPairingSuccess(device: Device)

        fun onPairingCancel()

        fun onPairingError(e: Throwable)
    }

    private var joinNetworkTask: JoinNetworkTask? = null

    private fun start(device: Device) {
        // Cancelling the previous task first keeps at most one send loop tied to this dialog.
        joinNetworkTask?.cancel()
        requireView().findViewById<TextView>(R.id.tv_message).text = Res.getString(R.string.devices_uav_pairing)
        // A WiFi session pairs on the configured WiFi channel; any other session uses the mesh
        // manager's current channel.
        val task = if (isWifi())
            JoinNetworkTask(session, device, AppDomain.Config.Link.WiFiChannel)
        else
            JoinNetworkTask(session, device, MeshManager.meshChannel)
        task.onProgress {
            // Integer division truncates, so 45800 ms remaining shows as 45.
            requireView().findViewById<TextView>(R.id.tv_countdown).text = "${it / 1000}秒"
        }.onSuccess {
            // On success the dialog closes before the listener is told; on error it stays open.
            dismiss()
            listener?.onPairingSuccess(it)
        }.onError {
            listener?.onPairingError(it)
        }
        joinNetworkTask = task
        task.start()
    }

    private fun isWifi() : Boolean = session is WiFiSession

    private fun stop() {
        joinNetworkTask?.cancel()
    }

    class JoinNetworkTask(val session: ISession, val device: Device, val targetChannel: Int = 0): SimpleProgressTask<Int, Device>() {
        /**
         * Cleared by cancel and checked once per loop pass, so a cancel takes effect only after
         * the current call returns or times out.
         */
        private var isPairing: Boolean = false
        override fun run(): Device {
            // The mesh ID is asserted non-null, so a missing ID fails the task before anything is
            // sent.
            val localMeshId: ByteArray = MeshId.from(MeshManager.getMeshID()!!).data
            val localMeshAddress: String = MeshManager.getMeshAddress()
            val localEndPoint = DLSMeshEndPoint(localMeshAddress)

            val address = MeshManager.buildDeviceIP(device.type, device.id)
            val endPoint = DLSMeshEndPoint(address)
                .apply {
                    // The first app key slot set here is copied into both link infos below, and
                    // the message pack uses the same appKey array.
                    this.linkKeys.appKey[0] = 2018L
                }

            Timber.d("====== Discovery RC Pairing ======")
            Timber.d("Mesh ID: $localMeshId")
            Timber.d("Mobile Address: $localMeshAddress")
            Timber.d("Device Address: $address")
            Timber.d("==================================")

            val msg = DLSMessagePack().apply {
                this.type = 16
                this.priority = 0
                this.seq = 0
                this.version = 0
                this.linkKey = endPoint.linkKeys.appKey
            }

            val payload = DLSPairingInfo().apply {
                this.channel = targetChannel
                this.id = device.id
                this.deviceAddress = endPoint.address
                this.mobileAddress = localEndPoint.address
                this.meshId = localMeshId
                this.linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                    priority = 4
                    linkKey[0] = endPoint.linkKeys.appKey[0]
                })
                this.linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                    priority = 11
                    linkKey[0] = endPoint.linkKeys.appKey[0]
                })
            }

            // Order matters: the pairing info is serialized into the message pack, and the pack's
            // buffer becomes the command payload.
            msg.payload = payload.buffer

            val command = XLinkHSCommand<RawBuffer>(0x80, RawBuffer::class.java).apply {
                this.payload = msg.buffer
            }

            val startTime = System.currentTimeMillis()
            var response: RawBuffer? = null

            var sechedTime = 0L

            isPairing = true
            Thread.sleep(1000)
            // Keep sending the pairing request until the device answers, the session closes,
            // the 60 s window runs out or the task is cancelled
            while ((System.currentTimeMillis() - startTime) < 60 * 1000 && session.isOpened && response == null && isPairing) {
                try {
                    // Each attempt retries once with a 1000 ms timeout and is addressed to
                    // device.address, not to the address built above.
                    response = session.call(command)
                        .retry(1)
                        .timeout(1000)
                        .setTo(DLSMeshEndPoint(device.address))
                        .execute().result
                    if (response != null) {
                        // The returned device carries the endpoint built from the mesh address
                        // under the "endpoint" tag.
                        device.tags["endpoint"] = endPoint

                        Timber.d("配对成功: ${HexString.valueOf(response.buffer)}")
                        return device
                    }
                } catch (e: Exception) {
                    // Timeouts and all other exceptions are both swallowed, so any failure only
                    // leads to another attempt.
                    if (e is CommandTimeoutException) {
                        Timber.d("no response")
                    } else {
                        e.printStackTrace()
                    }
                }
                // Progress is throttled to once a second, and because sechedTime starts at 0 the
                // first pass always publishes; after 12300 ms elapsed it publishes 47700.
                if (System.currentTimeMillis() - sechedTime > 1000) {
                    sechedTime = System.currentTimeMillis()
                    publishProgress(60 * 1000 - (System.currentTimeMillis() - startTime).toInt())
                }
            }

            // Expiry, a closed session and cancellation all end here with the same exception.
            throw RuntimeException("配对超时")
        }

        override fun cancel() {
            super.cancel()
            isPairing = false
        }
    }
}
