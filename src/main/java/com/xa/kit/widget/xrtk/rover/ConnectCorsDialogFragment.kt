/*
 * Collects NTRIP/CORS caster details (server, port, user name, password) in a full-screen dialog,
 * then logs in twice through RTCMManger. The first login in loginCross leaves the mount point
 * empty and receives a source table, which NtripHelper turns into a menu of mount points. Picking
 * one calls connectCors, which logs in again with that mount point, switches the rover's RTK
 * config to CORS mode over the given ISession, and then forwards each received RTCM frame to the
 * rover. Field values are loaded from and saved to the easyStore under four "mapping_cors_*" keys,
 * so the last successful account is prefilled next time.
 */
package com.xa.kit.widget.xrtk.rover

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.ralranix.agri.protocol.cors.model.GGAInfo
import com.xa.kit.widget.xrtk.cors.util.NtripHelper
import com.xa.kit.widget.xrtk.util.EasyStoreHelper
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.support.easystore.IStore
import java.io.IOException

/**
 * session is the rover link; loginCross refuses to start unless it is non-null and opened, and
 * connectCors later sends the RTK config and RTCM frames through it.
 */
class ConnectCorsDialogFragment(val session: ISession?) : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_connect_cors_dialog
    }

    /**
     * Persists the four form values between openings; keys written in saveCorsAccount are the ones
     * read back in initView.
     */
    private val easyStore: IStore = EasyStoreHelper.getEasyStore()

    /**
     * Prefills each field from the store, falling back to an empty string when a key was never
     * saved.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setFullScreen(true)
        setTopBarShadowVisible(true)
        setTitle(getString(R.string.xdk_login_cors))
        topBar.setTitleTextColor(uiHelper.getColor(R.color.base_color_text))
        val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
        et_login_cors_server.setText(
                easyStore.getString(
                        "mapping_cors_server",
                        ""
                )
        )
        val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
        et_login_cors_port.setText(
                easyStore.getString(
                        "mapping_cors_port",
                        ""
                )
        )
        val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
        et_login_cors_user_name.setText(
                easyStore.getString(
                        "mapping_cors_user_name",
                        ""
                )
        )
        val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
        et_login_cors_user_password.setText(
                easyStore.getString(
                "mapping_cors_password",
                ""
        )
        )

        println("cors server name = "+et_login_cors_server.text)
    }

    /**
     * The fields are not typed into directly here: the click listeners are set on each field's
     * parent view, and each one opens an EditTextDialog that writes the result back into that
     * field.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        val btn_login_cors_ok = requireView().findViewById<Button>(R.id.btn_login_cors_ok)
        btn_login_cors_ok.setOnClickListener {
            if (checkLoginInfo()) {
                loginCross()
            }
        }
        val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
        (et_login_cors_server.parent as? View)?.setOnClickListener { onFillServer() }
        val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
        (et_login_cors_port.parent as? View)?.setOnClickListener { onFillServerPort() }

        val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
        (et_login_cors_user_name.parent as? View)?.setOnClickListener { onFillUsername() }

        val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
        (et_login_cors_user_password.parent as? View)?.setOnClickListener { onFillPassword() }
    }

    /**
     * Validates in the fixed order server, port, user name, password and stops at the first
     * failure, so only one toast is shown per tap.
     */
    private fun checkLoginInfo(): Boolean {
        val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
        val server = et_login_cors_server.text.toString().trim()
        val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
        val port = et_login_cors_port.text.toString().trim()
        val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
        val username = et_login_cors_user_name.text.toString().trim()
        val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
        val password = et_login_cors_user_password.text.toString().trim()
        if (TextUtils.isEmpty(server)) {
            kit.showToast(getString(R.string.xdk_error_empty_server))
            return false
        }
        // Rejects both an empty and a non-numeric port: "2101" passes, while "" or "21a" gives
        // null and fails.
        if (port.toIntOrNull() == null) {
            kit.showToast(getString(R.string.xdk_error_empty_port))
            return false
        }
        if (TextUtils.isEmpty(username)) {
            kit.showToast(getString(R.string.xdk_error_empty_user_name))
            return false
        }
        return if (TextUtils.isEmpty(password)) {
            kit.showToast(getString(R.string.xdk_error_empty_password))
            false
        } else {
            true
        }
    }

    /**
     * Step one of the two-step login: it fetches the caster's mount point list, and step two
     * (connectCors) runs only after the user picks an entry.
     */
    private fun loginCross() {
        if (session != null && session.isOpened) {
            val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
            val server = et_login_cors_server.text.toString().trim()
            val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
            val port = et_login_cors_port.text.toString().trim()
            val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
            val username = et_login_cors_user_name.text.toString().trim()
            val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
            val password = et_login_cors_user_password.text.toString().trim()
            // This CorsUser object is captured by the menu listener below, which fills in its
            // mountPoint and passes the same object on to connectCors.
            val user = CorsUser()
            user.username = username
            user.password = password
            user.server = server
            // checkLoginInfo ensures the trimmed port text parses as an integer before this runs.
            user.port = port.toInt()
            // Left empty for this request; the mount point is filled in only after the user
            // chooses one from the returned source table.
            user.mountPoint = ""
            // The loading dialog is dismissed either when the source table arrives or on a
            // connection error, inside the posted Runnable.
            val dialog = Dialogs.loading(getString(R.string.xdk_reading_source))
            dialog.setIndicatorColor(
                    ContextCompat.getColor(
                            context!!, R.color.base_color_primary
                    )
            )
            dialog.show(fragmentManager!!, "")
            val rtcmManger = RTCMManger.getRTCMManger()
            // This callback only drives mount point selection; onRequestRTCM and onDisconnect do
            // nothing here.
            rtcmManger.loginCross(user, object : LoginCorsCallBack {
                override fun onRequestRTCMSource(source: String) {
                    dialog.dismiss()
                    // An empty parse result, whether from an empty or unparsable table, ends here
                    // with a toast and no menu.
                    val mapList = NtripHelper.parseSource(source)
                    if (mapList.isEmpty()) {
                        kit.showToast(getString(R.string.xdk_fail_to_read_source))
                        return
                    }
                    val mMenuDialogFragment = MenuDialogFragment()
                    for (name in mapList) {
                        // Each mount point name becomes a menu item with a blank icon, and its
                        // title is used as the mount point on click.
                        val item = SimpleMenuItem(R.drawable.xdk_vector_ic_blank, name)
                        mMenuDialogFragment.addMenuItem(item)
                    }
                    mMenuDialogFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                        override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                            user.mountPoint = menuItem.title
                            connectCors(user, session)
                        }
                    }
                    mMenuDialogFragment.show(fragmentManager!!, "")
                }

                override fun onRequiredGGA(): GGAInfo {
                    // Position for the GGA sentence comes from the latest rover device status held
                    // in RTKDataRepo.
                    val deviceStatus = RTKDataRepo.getInstance().rtkStatusData.deviceStatus
                    return GGAInfo(deviceStatus.latitude, deviceStatus.longitude)
                }

                // A successful login while only listing sources already saves the form values.
                override fun onLoginSuccess() {
                    saveCorsAccount()
                }

                override fun onDisconnect() {}
                override fun onConnectError(throwable: Throwable) {
                    // The isAdded check skips the toast when the fragment is no longer attached,
                    // since getString needs an attached context.
                    if (isAdded) {
                        kit.runOnMainThread(Runnable {
                            if (throwable is AuthorizeFailException) {
                                kit.showToast(getString(R.string.xdk_error_authorize_fail))
                            } else {
                                kit.showToast(kit.uiHelper.getString(R.string.xdk_fail_to_read_source))
                            }
                            dialog.dismiss()
                        })
                    }
                }

                override fun onRequestRTCM(bytes: ByteArray) {}
            })
        } else {
            kit.showToast(getString(R.string.xdk_rover_connect_not_connected))
        }
    }

    fun saveCorsAccount() {
        println("保存cors账号信息")

        val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
        val server = et_login_cors_server.text.toString().trim()
        val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
        val port = et_login_cors_port.text.toString().trim()
        val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
        val username = et_login_cors_user_name.text.toString().trim()
        val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
        val password = et_login_cors_user_password.text.toString().trim()

        easyStore.put("mapping_cors_server", server)
        easyStore.put("mapping_cors_port", port)
        easyStore.put("mapping_cors_user_name", username)
        easyStore.put("mapping_cors_password", password)
    }

    /**
     * Step two: logs in with the chosen mount point and, on success, reconfigures the rover and
     * starts relaying RTCM data. mRTKSession stays null until onLoginSuccess, so any onRequestRTCM
     * before that passes null to setRTCMToRover, and its safe call sends nothing.
     */
    fun connectCors(user: CorsUser, rtkSession: ISession?) {
        val rtcmManger = RTCMManger.getRTCMManger()
        rtcmManger.loginCross(user, object : LoginCorsCallBack {
            var mRTKSession: ISession? = null
            override fun onRequestRTCMSource(source: String) {}
            override fun onRequiredGGA(): GGAInfo {
                val deviceStatus = RTKDataRepo.getInstance().rtkStatusData.deviceStatus
                return GGAInfo(deviceStatus.latitude, deviceStatus.longitude)
            }

            override fun onLoginSuccess() {
                //保存
                saveCorsAccount()

                // Setting mRTKSession here is what enables relaying in onRequestRTCM below.
                mRTKSession = rtkSession
                val rovApi = RTKDataRepo.getInstance().api
                val rovEndPoint = RTKDataRepo.getInstance().endpoint
                try {
                    // Reads the rover's current RTK config first, so that only the two fields
                    // below change when it is written back.
                    val rtkConfig = mRTKSession!!.call(
                            rovApi.rtkConfig
                    ).setTo(rovEndPoint).execute().result
                    // Without a config the CORS login is undone with loginOutCross and the method
                    // returns early, which also skips the dismiss() at the end.
                    if (rtkConfig == null) {
                        rtcmManger.loginOutCross()
                        if (isAdded) {
                            kit.runOnMainThread(Runnable { kit.showToast(getString(R.string.xdk_cors_login_fail)) })
                        }
                        return
                    }
                    // Switches the rover to CORS correction input; remote_station_id is set to 0
                    // in this mode.
                    rtkConfig.Req_type = RTKConfig.TYPE_CORSE
                    rtkConfig.remote_station_id = 0
                    // rtkSession is the same object just stored in mRTKSession, so both the read
                    // and the write go through one link.
                    rtkSession!!
                            .call(rovApi.setRTKConfig(rtkConfig))
                            .setTo(
                                    rovEndPoint
                            )
                            .execute()
                            .result
                    // The success toast is shown only if setRTKConfig returned without throwing.
                    if (isAdded) {
                        kit.runOnMainThread(Runnable { kit.showToast(getString(R.string.xdk_cors_login_success)) })
                    }
                } catch (e: Exception) {
                    // Any exception from either rover call is only printed, after which the dialog
                    // is still dismissed.
                    e.printStackTrace()
                }
                // Closes this login dialog on every path except the null-config return above.
                dismiss()
            }

            override fun onDisconnect() {}
            override fun onConnectError(throwable: Throwable) {
                if (isAdded) {
                    kit.runOnMainThread(Runnable {
                        if (throwable is AuthorizeFailException) {
                            kit.showToast(getString(R.string.xdk_error_authorize_fail))
                        } else {
                            kit.showToast(getString(R.string.xdk_cors_login_fail))
                        }
                    })
                }
            }

            override fun onRequestRTCM(bytes: ByteArray) {
                // Frames are relayed only while RTCMManger reports the CORS connection as up.
                if (rtcmManger.isCorsConnected) {
                    setRTCMToRover(mRTKSession, bytes)
                }
            }
        })
    }

    /**
     * Sends one RTCM frame to the rover endpoint with a 2000 timeout; a null session makes the
     * whole chain a no-op.
     */
    fun setRTCMToRover(rtkSession: ISession?, bytes: ByteArray) {
        try {
            val endPoint = RTKDataRepo.getInstance().endpoint
            val rtkApi = RTKDataRepo.getInstance().api
            rtkSession?.call(
                    rtkApi.sendRTCMFrame(
                            bytes
                    )
            )?.setTo(endPoint)?.timeout(2000)?.execute()
        } catch (e: IOException) {
            // An IO failure ends the CORS session only when the repo's deviceConnectStatus is 0 or
            // below; otherwise the frame is dropped and later frames keep flowing.
            if (RTKDataRepo.getInstance().rtkStatusData.deviceConnectStatus <= 0) {
                RTCMManger.getRTCMManger().loginOutCross()
            }
            e.printStackTrace()
        }
    }

    /**
     * Each onFill* helper seeds an EditTextDialog with the field's current text and copies the
     * applied text back into the field, looking the view up again when the dialog applies.
     */
    private fun onFillServer() {
        val dialog = EditTextDialog()
        dialog.message = getString(R.string.xdk_server_input)
        val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
        dialog.text = et_login_cors_server.text.toString()
        dialog.onApplyListener = object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                val et_login_cors_server = requireView().findViewById<TextView>(R.id.et_login_cors_server)
                et_login_cors_server?.text = text
            }
        }
        dialog.show(fragmentManager)
    }

    /**
     * The entered text is stored as-is; it is checked as a number only when checkLoginInfo runs.
     */
    private fun onFillServerPort() {
        val dialog = EditTextDialog()
        dialog.message = getString(R.string.xdk_port_input)
        val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
        dialog.text = et_login_cors_port.text.toString()
        dialog.onApplyListener = object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                val et_login_cors_port = requireView().findViewById<TextView>(R.id.et_login_cors_port)
                et_login_cors_port?.text = text
            }
        }
        dialog.show(fragmentManager)
    }

    private fun onFillUsername() {
        val dialog = EditTextDialog()
        dialog.message = getString(R.string.xdk_user_name_input)
        val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
        dialog.text = et_login_cors_user_name.text.toString()
        dialog.onApplyListener = object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                val et_login_cors_user_name = requireView().findViewById<TextView>(R.id.et_login_cors_user_name)
                et_login_cors_user_name?.text = text
            }
        }
        dialog.show(fragmentManager)
    }

    private fun onFillPassword() {
        val dialog = EditTextDialog()
        dialog.message = getString(R.string.xdk_password_input)
        // Puts the input dialog into password entry mode for this field only.
        dialog.isFillingPassword = true
        val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
        dialog.text = et_login_cors_user_password.text.toString()
        dialog.onApplyListener = object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                val et_login_cors_user_password = requireView().findViewById<TextView>(R.id.et_login_cors_user_password)
                et_login_cors_user_password?.text = text
            }
        }
        dialog.show(fragmentManager)
    }
}
