/*
 * This dialog walks a user through logging an RTK base in to a caster over NTRIP. Each resume
 * shows a login page. Submitting an account first writes base settings to the device through
 * applyConfig, then starts a CorsTask2 through loginCors. Task callbacks either offer a mount
 * point page, which repeats applyConfig and loginCors, or forward RTCM frames to the device while
 * a loading dialog reports status until fixes are confirmed. Both pages fill in the shared
 * corsUser, and onPause cancels the running task.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.WindowManager
import com.xa.kit.widget.xrtk.cors.CorsTask2
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.ralranix.agri.protocol.cors.model.GGAInfo
import com.xa.kit.widget.xrtk.cors.util.NtripHelper
import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.KitSingle
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import com.xa.xdk.common.Res
import java.net.ConnectException

class BaseSourceCorsDialog : ActionBarFullScreenDialog() {

    private lateinit var sessionManager: SessionManager
    private lateinit var rtkBaseData: RtkBaseData
    /**
     * Shared by the login and mount point pages, so the server, port and credentials set at login
     * are still present when a mount point is added later.
     */
    val corsUser = CorsUser()
    /**
     * Holds at most one task; loginCors replaces it and onPause cancels it.
     */
    private var corsTask: CorsTask2? = null

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_dialog_basesource_cors
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Panning rather than resizing keeps the focused input field visible above the soft
        // keyboard.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        sessionManager = RTK.session
        rtkBaseData = RTK.data
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the foreground always replaces whatever page was
        // shown with a fresh login page.
        onLoginPage()
    }

    override fun onPause() {
        super.onPause()
        // The reference is not cleared after cancelling, so loginCors later sees a stopped task
        // and simply creates a new one.
        if (corsTask != null && corsTask != null) {
            corsTask!!.cancel()
        }
    }

    private fun onLoginPage() {
        title = getString(R.string.rtkbasesetting_login_cors)
        val fragment = CorsLoginFragment()
        fragment.debug = true
        fragment.listener = object : CorsLoginFragment.OnLoginListener {
            override fun onLogin(account: CorsAccount) {
                corsUser.server = account.host
                // A missing port becomes 0; a non-numeric port is reported and nothing is sent.
                val port = (account.port ?: "0").toIntOrNull()
                if (port == null) {
                    iKit.showToast(getString(R.string.uav_module_gnss_invalid_port))
                    return
                }
                corsUser.port = port
                corsUser.username = account.username
                corsUser.password = account.password
                // loginCors starts only after both device configuration writes succeed; on failure
                // the user stays on this page with an error toast.
                applyConfig {
                    loginCors(corsUser)
                }

            }
        }

        childFragmentManager
            .beginTransaction()
            .replace(R.id.ctn_page, fragment)
            .commit()
    }

    private fun loginCors(corsUser: CorsUser) {
        // The loading dialog is dismissed on a connect error, a disconnect, a mount point list, or
        // five fixed readings.
        val loading =
            Dialogs.loading(getString(R.string.rtkbasesetting_logging_in_cors)).show(fragmentManager)

        // Cancelling a still-running task before the field is reassigned ensures that only one
        // connection streams at a time.
        if (corsTask != null && corsTask!!.isRunning) {
            corsTask?.cancel()
        }
        // The elapsed time uses integer seconds; for example, 12500 ms is shown as "12s".
        var start = System.currentTimeMillis()
        var fixModeFixedCount =0

        corsTask = CorsTask2(corsUser)
        corsTask?.setCallBack(object : LoginCorsCallBack {
            override fun onRequestRTCM(bytes: ByteArray?) {
                try {
                    // With no session, the !! throws and the error is only printed, so the status
                    // display below still updates for this frame.
                    val session = sessionManager.getSession()!!
                    session.call(RTK.api.sendRTCMFrame(bytes)).setTo(RTK.endpoint).noWait(true).execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                safeUI {
                    val fixMode = RTK.data.status.fixMode
                    val useTime = System.currentTimeMillis()-start
                    val fixModeText = ContentRes.fixModeToString(fixMode,RTK.data.status.diffAge)
                    loading.setMessage("CORS Locating...\n"+
                        "FixMode: $fixModeText\n" +
                        "RTCM: ${RTK.data.status.oem6RtcmState}\n"+
                        "RTCM(SIM): ${RTK.data.status.simRtcmState}\n"+
                        "RTCM(RF): ${RTK.data.status.nrfRtcmState}\n"+
                        "RTCM(MOBILE): ${RTK.data.status.btRtcmState}\n"+
                        "Used Time: ${useTime / 1000}s"
                    )
                    // The count is cumulative and never resets on a non-fixed reading. For
                    // example, fixed, float, then four more fixed readings close the dialog on the
                    // sixth callback.
                    if (fixMode == Constants.FIX_MODE_FIX) {
                        fixModeFixedCount++
                            if (fixModeFixedCount >= 5) {
                                iKit.showToast("Base Station OK")
                                loading.dismiss()
                                corsTask?.cancel()
                                dismiss()
                            }
                    }
                }

            }

            override fun onConnectError(throwable: Throwable?) {
                throwable?.printStackTrace()
                safeUI {
                    loading.dismiss()
                    // A ConnectException is reported as no network, and any other error as a login
                    // failure. Each message is both toasted and spoken, and nothing happens if
                    // KitSingle.mainKit is null.
                    if (throwable is ConnectException) {
                        val toast = getString(R.string.rtkbasesetting_common_nonetwork)
                        KitSingle.mainKit?.showToast(toast)
                        KitSingle.mainKit?.speak(toast)
                    } else {
                        val toast = getString(R.string.rtkbasesetting_login_fail)
                        KitSingle.mainKit?.showToast(toast)
                        KitSingle.mainKit?.speak(toast)
                    }
                }
            }

            override fun onDisconnect() {
                safeUI {
                    loading.dismiss()
                }
            }

            override fun onLoginSuccess() {
                safeUI {
                    loading.setMessage("CORS Login OK")
                }
            }

            override fun onRequestRTCMSource(mountPointTable: String?) {
                // The table is parsed before switching to the UI. An empty result leaves the login
                // page in place and only shows a toast.
                val mountPoints = NtripHelper.parseSource(mountPointTable)
                safeUI {
                    loading.dismiss()
                    if (mountPoints.isEmpty()) {
                        iKit.showToast(getString(R.string.rtkbasesetting_none_mount_point))
                    } else {
                        onMountPointPage(mountPoints)
                    }
                }
            }

            // The position sent to the caster is the base's current latitude and longitude from
            // the shared RTK data.
            override fun onRequiredGGA(): GGAInfo {
                return GGAInfo(
                    rtkBaseData.status.latitude,
                    rtkBaseData.status.longitude
                )
            }
        })
        corsTask?.start()
    }

    private fun onMountPointPage(mountPoints: List<String>) {
        title = getString(R.string.rtkbasesetting_choose_mount_point)

        val fragment = CorsMountPointFragment()
        fragment.data = mountPoints
        fragment.listener = object : CorsMountPointFragment.OnMountPointListener {
            override fun onMountPoint(mountPoint: String) {
                // The other corsUser fields are kept from login, so the repeated loginCors logs in
                // again with the chosen mount point added.
                corsUser.mountPoint = mountPoint

                applyConfig {
                    loginCors(corsUser)
                }
            }
        }
        childFragmentManager
            .beginTransaction()
            .replace(R.id.ctn_page, fragment)
            .commit()
    }

    /**
     * Runs on a background task. It reads the RTK and station configurations, edits them, then
     * writes the RTK configuration before the station configuration. A null result or a false
     * return from either write throws. That sends control to the error toast instead of onSuccess.
     */
    fun applyConfig(onSuccess: () -> Unit) {
        Task.singleTask {
            val sessionManager = RTK.session
            val xrtkApi = RTK.api
            val session = sessionManager.getSession()!!
            val rtkConfig = session.call(xrtkApi.getRTKConfig()).setTo(RTK.endpoint).execute().result!!
            rtkConfig.pos_mode = 1
            rtkConfig.Req_type = 16
            rtkConfig.remote_station_id = 0

            val stationConfig = session.call(xrtkApi.getStationConfig()).setTo(RTK.endpoint).execute().result!!
            // Set RTCM receive port bit 0x2 and clear bit 0x4
            stationConfig.Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port or 2
            // Worked example: 5 (0b101) becomes 7 after OR 2, then 3 after clearing bit 4.
            stationConfig.Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port and 4.inv()

            val setRTKRtn = session.call(xrtkApi.setRTKConfig(rtkConfig)).setTo(RTK.endpoint).execute().result!!
            val s = Res.getString(R.string.rtkbasesetting_setting_failed)
            if (!setRTKRtn) {
                throw RuntimeException(s)
            }
            // This write happens only after the RTK configuration was accepted, so a failure here
            // leaves the RTK settings already changed on the device.
            val setRtkStationRtn = session.call(xrtkApi.setStationConfig(stationConfig)).setTo(RTK.endpoint).execute().result!!
            if (!setRtkStationRtn) {
                throw RuntimeException(s)
            }
        }.success {
            onSuccess()
        }.error {
            // Every failure in the task ends here, including a missing session and a rejected
            // write, so the toast does not say which step failed.
            iKit.showToast("Setup XRTK Config Fail")
        }.start()
    }

}
