/*
 * Shows a non-cancelable dialog that keeps probing the links from the local session to the remote
 * controller and to the aircraft, and paints each result into a status label. onResume builds a
 * fresh Task over a new InspectorData and starts it, and onPause cancels it, so probing runs only
 * while the dialog is in the foreground. The Task loops over four checks. Each check writes its
 * outcome into the same InspectorData and publishes it. The progress callback hands that object to
 * updateViews, which redraws every field. uav must be assigned before the dialog resumes.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.model.interfaces.OnDialogDismissListener
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.ToastUtils

import timber.log.Timber

class NetworkInspectorDialog : BaseDialogFragment() {

    /**
     * Read when onResume builds the Task; being lateinit, it fails at that point if the caller
     * never set it.
     */
    lateinit var uav: Uav

    private var listener: OnDialogDismissListener? = null
    /**
     * Replaced on each onResume; onPause cancels whichever Task it holds at that moment.
     */
    private var task: Task? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setContentView(inflater, R.layout.dialog_network_inspector)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Blank the four status labels so no layout text shows before the first progress update
        // fills them.
        requireView().findViewById<TextView>(R.id.tv_rc_xlink)!!.text = ""
        requireView().findViewById<TextView>(R.id.tv_rc)!!.text = ""
        requireView().findViewById<TextView>(R.id.tv_device_xlink)!!.text = ""
        requireView().findViewById<TextView>(R.id.tv_device_status)!!.text = ""

        // The system-version row is visible only when the config_debug resource is true.
        if (Res.getBoolean(R.bool.config_debug)) {
            requireView().findViewById<FrameLayout>(R.id.fl_xlink_system_version)!!.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_xlink_system_version)!!.visibility =
                View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        setTitle(getString(R.string.devices_check_connection_title))
        // Back presses and outside touches do not close the dialog while probing runs.
        isCancelable = false
        setNavigationVisible(true)
        setNavigationIcon(R.drawable.support_dialog_ic_close)

        // A fresh InspectorData on every resume means each label starts from the defaults. The
        // status fields start at 0, shown as the not-checked text, and the channel and version
        // fields start at -1, shown as empty text.
        val inspectorData = InspectorData()

        task = Task(uav, inspectorData)
        // On failure the exception message is appended to the generic failure text, and the dialog
        // closes.
        task?.onError {
                ToastUtils.showErrorToast(Res.getString(R.string.acb_network_check_failed) + it.message)
                dismiss()
            }?.onSuccess {

            }?.onProgress {
                updateViews(it)
            }
        task?.start()

    }

    /**
     * Redraws the whole snapshot each time, not just the field that changed. Negative channel or
     * version values, the defaults before a check succeeds, become empty text; for example,
     * channel 5 shows "5" and channel -1 shows nothing.
     */
    private fun updateViews(it: InspectorData) {
        requireView().findViewById<TextView>(R.id.tv_channel)!!.text =
            if (it.channel < 0) "" else it.channel.toString()

        updateStatus(
            it.rcXLinkStatus,
            requireView().findViewById<TextView>(R.id.tv_rc_xlink)!!
        )
        updateStatus(it.rcStatus, requireView().findViewById<TextView>(R.id.tv_rc)!!)
        updateStatus(
            it.remoteDeviceXLinkStatus,
            requireView().findViewById<TextView>(R.id.tv_device_xlink)!!
        )
        updateStatus(
            it.remoteDeviceStatus,
            requireView().findViewById<TextView>(R.id.tv_device_status)!!
        )


        // The -1 sentinel is filtered out before Version.toString formats the raw Long.
        requireView().findViewById<TextView>(R.id.tv_rc_xlink_version)!!.text =
            if (it.rcXLinkVersion < 0) "" else Version.toString(it.rcXLinkVersion)

        requireView().findViewById<TextView>(R.id.tv_remote_xlink_version)!!.text =
            if (it.remoteDeviceXLinkVersion < 0) "" else Version.toString(it.remoteDeviceXLinkVersion)

        requireView().findViewById<TextView>(R.id.tv_remote_xlink_system_version)!!.text =
            if (it.remoteDeviceXLinkSystemVersion < 0) "" else Version.toString(it.remoteDeviceXLinkSystemVersion)

    }

    /**
     * Maps a status code to label text and color; any code other than -1, 0, 1 or 2 leaves the
     * label unchanged.
     */
    fun updateStatus(status: Int, tv: TextView) {
        when (status) {
            1 -> {
                tv.text = Res.getString(R.string.devices_check_connection_checking)
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_text))
            }
            2 -> {
                tv.text =
                    Res.getString(R.string.common_status_normal)
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_green))
            }
            -1 -> {
                tv.text = "X"
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_red))
            }
            0 -> {
                tv.text = Res.getString(R.string.devices_check_connection_not_check)
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_gray))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // cancel only clears the running flag, so the loop stops after the current round of checks
        // and sleep; no new round begins once the dialog is paused.
        task?.cancel()
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        this.listener = listener
    }

    /**
     * Polls the four links in rounds and mutates data in place. It publishes that same instance
     * after every check, so the receiver always sees the latest value of every field.
     */
    class Task(val uav: Uav, val data: InspectorData) : SimpleTask<InspectorData, Unit>() {
        /**
         * Set true when the loop starts and cleared by cancel; it is tested only at the top of
         * each round.
         */
        private var running = false
        override fun run() {
            runChecks()
        }

        override fun cancel() {
            running = false
            super.cancel()
        }

        private fun runChecks() {

            // With no local session nothing can be probed, so the task ends with an exception
            // instead of looping.
            val session = SessionManager.getLocalSession()
                ?: throw RuntimeException(Res.getString(R.string.acb_devices_network_communication_not_init))

            running = true

            while (running) {

                // A session that closes mid-run stops the whole loop with an exception rather than
                // marking each check as failed.
                if (!session.isOpened()) {
                    throw RuntimeException("会话关闭，无法通信")
                }

                // Read anew each round, so the next round picks up any change to the endpoint on
                // uav.
                val localEndPoint = uav.localEndpoint
                // The checks run in this fixed order and each one publishes on its own, so the
                // labels update one after another within a round.
                checkRCXLink(session)
                checkRC(session)
                checkUavXLink(session, localEndPoint)
                checkUav(session, localEndPoint)

                // Half a second between rounds; a single round can take much longer because every
                // call is set to retry(10).
                Thread.sleep(500)
            }
        }

        private fun checkRCXLink(session: ISession) {
            // Reads a profile block from the local XLink, takes the channel from it, then reads
            // the version. Any exception marks this link -1.
            try {
                val rawBuffer = session
                    .call(XLinkHSCommands.readConfig(0x00, 0x0C, true))
                    .retry(10)
                    .execute().result

                // A null result returns before publishProgress, so the previous status and channel
                // stay on screen for this round; the other three checks behave the same way.
                if (rawBuffer == null) {
                    return
                } else {
                    val xLinkHSOnBoardProfile = XLinkHSOnBoardProfile(rawBuffer.buffer)

                    data.channel = xLinkHSOnBoardProfile.channel
                    // This second read is also inside the try, so if it throws, the status becomes
                    // -1 even though the channel was already updated.
                    data.rcXLinkVersion = XLinkProfileUtils.readVersion(session, 10)
                    data.rcXLinkStatus = 2

                }
            } catch (e: Exception) {
                data.rcXLinkStatus = -1

            }
            publishProgress(data)
        }

        /**
         * Only whether the status call succeeds matters; the returned value is not inspected.
         */
        private fun checkRC(session: ISession) {
            try {
                val result = session
                    .call(
                        CommandManager.rcCommand.getStatus()
                    )
                    .retry(10)
                    .execute().result
                if (result == null) {
                    return
                }
                data.rcStatus = 2
            } catch (e: Exception) {
                data.rcStatus = -1

            }
            publishProgress(data)

        }

        /**
         * Asks the aircraft endpoint for its XLink config and takes the version from the reply.
         */
        private fun checkUavXLink(session: ISession, endPoint: IEndPoint?) {
            try {
                val result = session
                    .call(
                        CommandManager.otherCommand.getDLSXLinkConfig()
                    ).setTo(
                        endPoint
                    )
                    .retry(10)
                    .execute().result
                if (result == null) {
                    return
                }

                Timber.d(result.toString())

                XLinkEndPoint(endPoint!!.address).localPort = 3

                data.remoteDeviceXLinkStatus = 2
                data.remoteDeviceXLinkVersion = result.Version

            } catch (e: Exception) {
                data.remoteDeviceXLinkStatus = -1

            }
            publishProgress(data)
        }

        /**
         * Same pattern as checkRC, but the request goes to the aircraft endpoint.
         */
        private fun checkUav(session: ISession, endPoint: IEndPoint?) {
            try {
                val result = session
                    .call(
                        CommandManager.fcCommand.fcData
                    )
                    .setTo(endPoint)
                    .retry(10)
                    .execute().result
                if (result == null) {
                    return
                }
                data.remoteDeviceStatus = 2
            } catch (e: Exception) {
                data.remoteDeviceStatus = -1

            }
            publishProgress(data)
        }


    }

    /**
     * One mutable snapshot shared between Task and the dialog; -1 in the channel and version
     * fields means not yet read.
     */
    class InspectorData {

        /**
         * Channel taken from the local XLink profile; stays -1 until checkRCXLink succeeds.
         */
        var channel: Int = -1

        /**
         * 遥控器XLINK状态, -1: 异常, 0: 未检测, 1: 检测中, 2: 正常
         */
        var rcXLinkStatus: Int = 0
        var rcXLinkVersion: Long = -1

        /**
         * 遥控器状态, -1: 异常, 0: 未检测, 1: 检测中, 2: 正常
         * */
        var rcStatus: Int = 0

        /**
         * 远端设备（飞机）XLINK状态, -1: 异常, 0: 未检测, 1: 检测中, 2: 正常
         * */
        var remoteDeviceXLinkStatus: Int = 0

        /**
         * 远端设备（飞机）状态, -1: 异常, 0: 未检测, 1: 检测中, 2: 正常
         */
        var remoteDeviceStatus: Int = 0

        /**
         * 远端设备xlink版本
         */
        var remoteDeviceXLinkVersion: Long = -1

        /**
         * 远端xlink模块的系统版本
         */
        var remoteDeviceXLinkSystemVersion: Long = -1


    }


}
