/*
 * Shows a full-screen progress dialog that pairs a UAV over the current session and reports the
 * result to a listener. The caller sets device, session and uav, and may set the listener and
 * save, before the dialog resumes. onResume builds an UavPairTask with a channel chosen by session
 * type, wires its progress, success and error callbacks, and starts it. onPause cancels the task.
 * On success the pairing info becomes a Device with a mesh endpoint, which is optionally written
 * to the local database and passed to the listener. Success, error and the cancel button each
 * dismiss the dialog.
 */
package com.ralranix.geomatics.survey.component.device

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.DeviceEntity
import com.ralranix.geomatics.survey.AppDomain
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.component.device.model.DiscoveryDevice
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.executor.AbstractProgressTask
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.utils.ToastUtils
import java.io.IOException
import java.util.concurrent.TimeoutException

class DeviceUavPairingDialog : BaseDialogFragment() {

    /**
     * Read only in the success callback, for the id and type, so it must be set before pairing can
     * succeed.
     */
    lateinit var device: DiscoveryDevice

    /**
     * Must be a WiFiSession or an RCSession. Any other type makes onResume show an error, speak it
     * and dismiss without starting a task.
     */
    lateinit var session: ISession

    /**
     * The init block sets this to true, so successful pairings are saved unless the caller clears
     * it.
     */
    var save: Boolean = false
    lateinit var uav: Uav
    /**
     * Replaced by a new task on every onResume. This lets a resume after a pause start pairing
     * again.
     */
    private var task: UavPairTask? = null
    private lateinit var tv_message: TextView
    private lateinit var tv_countdown: TextView

    private lateinit var btn_cancel: Button

    private var listener: OnDevicePairingListener? = null
    private var mMessage: String? = null


    init {
        save = true
    }

    fun setOnDevicePairListener(listener: OnDevicePairingListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.dialog_pairing_progress)

        tv_message = view.findViewById(R.id.tv_message)
        tv_message.text = mMessage?:""
        tv_countdown = view.findViewById(R.id.tv_countdown)

        setCancelable(false)

        btn_cancel = view.findViewById(R.id.btn_cancel)
        // The dialog is made non-cancellable, so this button is the user's way out. It cancels the
        // task only while it is running, then notifies the listener and dismisses.
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (task != null && task!!.isRunning) {
                    task?.cancel()
                }
                listener?.onPairingCancel()
                dismiss()
            }
        })

        return view
    }

    /**
     * Removes the title and makes the window transparent, full-screen and dimmed by 25%, so only
     * the inflated layout draws a visible panel.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window!!.setDimAmount(0.25f)
        return dialog
    }

    override fun onResume() {
        super.onResume()

        // Replaces any text given through setMessage each time the dialog resumes.
        tv_message.text = getString(R.string.devices_uav_pairing)

        // WiFi sessions use the configured WiFi channel. RC sessions use the current mesh channel.
        if (session is WiFiSession) {
            val channel = AppDomain.Config.Link.WiFiChannel
            task = UavPairTask((session as WiFiSession), uav, channel)
        } else if (session is RCSession) {
            val channel = MeshManager.getMeshChannel()
            task = UavPairTask(session as RCSession, uav, channel)
        } else {
            ToastUtils.showErrorToast(R.string.device_pair_communication_error_parameter_no_init)
            KitUtil.speak("通信出错，参数未初始化")
            dismiss()
        }

        task?.onProgress(object : AbstractProgressTask.Action<Int> {
            override fun call(data: Int?) {
                // Callbacks can arrive after the fragment is detached, when views and resources
                // are no longer usable, so they are ignored then.
                if (!isAdded) {
                    return
                }
                // Progress arrives in milliseconds, and integer division shows whole seconds, e.g.
                // 15999 becomes "15s".
                tv_countdown.text = "${data!! / 1000}s"
            }
        })

        task?.onSuccess(object : AbstractProgressTask.Action<DLSPairingInfo> {
            override fun call(data: DLSPairingInfo?) {
                if (!isAdded) {
                    return
                }
                val message = getString(R.string.main_uav_pairing_message_completed)
                ToastUtils.showToast(message)
                Log.d("DeviceUavPairingDialog", "time 1 ${System.currentTimeMillis()}")
                KitUtil.speak(message)

                val device2 = device

                val it = Device()
                // Falls back to a 12-byte zero id when the discovered device has no description.
                it.id = device2.description?.deviceId ?: ByteArray(12)
                it.address = data!!.deviceAddress
                it.type = device2.deviceType

                // Each link priority carries the key for one link type
                val linkKey = DLSLinkKeyStore()
                data!!.linkInfos.forEach {
                    // Entries whose key is not exactly two elements are skipped. Priorities not
                    // listed below are ignored, which leaves that key unset in the store.
                    if (it.linkKey.size != 2) {
                        return@forEach
                    }
                    when (it.priority) {
                        0x04 -> linkKey.appKey = it.linkKey
                        0x0B -> linkKey.acbKey = it.linkKey
                        0x14 -> linkKey.acsKey = it.linkKey
                        0x20 -> linkKey.arcKey = it.linkKey
                    }
                }
                // The "endpoint" tag carries the paired address together with the collected link
                // keys on the Device.
                it.tags["endpoint"] = DLSMeshEndPoint(data.deviceAddress, linkKey)


                Log.d("DeviceUavPairingDialog", "time 2 ${System.currentTimeMillis()}")

                if (save) {
                    // rawData is stored empty, description is the Gson JSON of the Device's
                    // description, and updateAt records the save time.
                    val entity = DeviceEntity(
                            id = it.id,
                            type = it.type,
                            name = it.name,
                            sn = it.sn,
                            address = it.address,
                            rawData = ByteArray(0),
                            description = JsonUtils.gson.toJson(it.description) ?: "",
                            updateAt = System.currentTimeMillis()
                    )
                    PrivateDB.getDatabase().deviceDao().add(entity)
                }
                Log.d("DeviceUavPairingDialog", "time 3 ${System.currentTimeMillis()}")
                // The listener receives the in-memory Device with its endpoint tag, whether or not
                // it was saved.
                listener?.onPairingSuccess(it)
                dismiss()
            }
        })
        task?.onError(object : AbstractProgressTask.Action<Throwable> {
            override fun call(data: Throwable?) {
                data!!.printStackTrace()
                if (data is TimeoutException) {
                    val str = getString(R.string.main_uav_pairing_message_timeout)
                    ToastUtils.showErrorToast(str)
                    KitUtil.speak(str)
                } else if (data is LinkIOException) {
                    // A LinkIOException without a message falls back to the generic failure text
                    // followed by ": " and its errorCode.
                    val str = data.message
                            ?: (getString(R.string.main_uav_pairing_message_failed) + ": " + data.errorCode)
                    ToastUtils.showErrorToast(str)
                    KitUtil.speak(str)
                } else if (data is IOException) {
                    val str = data.message ?: getString(R.string.main_uav_pairing_message_failed)
                    ToastUtils.showErrorToast(str)
                    KitUtil.speak(str)
                } else {
                    val str = getString(R.string.main_uav_pairing_message_failed)
                    ToastUtils.showErrorToast(str)
                    KitUtil.speak(str)
                }
                // Like the success path, the error path notifies the listener before dismissing.
                listener?.onPairingError(data)
                dismiss()
            }
        })
        task?.start()
    }

    override fun onPause() {
        super.onPause()
        // Stops pairing when the dialog leaves the foreground. The listener is not told here.
        task?.cancel()
    }

    /**
     * Before onCreateView the text view is not yet initialised, so the view is updated only once
     * it exists; mMessage is kept so onCreateView can apply it, and onResume then replaces it with
     * the pairing text.
     */
    fun setMessage(message: String?) {
        mMessage = message
        if (message != null && ::tv_message.isInitialized) {
            tv_message.text = message
        }
    }

    /**
     * Success, error and the cancel button each call one of these before the dialog dismisses.
     */
    interface OnDevicePairingListener {
        fun onPairingSuccess(device: Device)
        fun onPairingError(throwable: Throwable)
        fun onPairingCancel()
    }
}
