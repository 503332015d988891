/*
 * Collects a CORS caster's server, port, user name and password in a full-screen dialog, logs in
 * to fetch the caster's source table, and then streams RTCM corrections from the chosen mount
 * point to the aircraft. The fields start from values stored in SettingHelper, and tapping a
 * field's parent row opens an EditTextDialog to edit it. On confirm, checkLoginInfo validates the
 * input and loginCross saves the account, then asks mUav's cloudRTCMManger for the source list.
 * Picking an entry runs ResetRTKStationTask, and on success setCORSConfigToXLink and connectCors
 * run. connectCors logs in again with the mount point set, forwards RTCM packets to the aircraft,
 * and closes the dialog.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.CORSConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetCORSResult
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.ralranix.agri.protocol.cors.model.GGAInfo
import com.ralranix.agri.protocol.cors.util.NtripHelper
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.gnss.CloudRTCMManger
import com.ralranix.geomatics.survey.component.more.gnss.ResetRTKStationTask
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.view.menu.MenuDialogFragment
import com.ralranix.geomatics.survey.view.menu.SimpleMenuItem
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.sp.SPUtils
import com.ralranix.geomatics.utils.sp.SettingHelper
import java.util.UUID
import timber.log.Timber

/**
 * mUav must be assigned by whoever shows this fragment before the confirm button is used, because
 * loginCross, connectCors and the GGA callbacks all read it.
 */
class ConnectCorsDialogFragment : BaseDialogFragment() {
    /**
     * setCORSConfigToXLink compares the trimmed server text against this exact string. Any other
     * spelling of the same caster, such as a host name, does not match, and no config is pushed.
     */
    val ZHD_BASE_STATION_ADDRESS: String = "202.96.185.34"
    private lateinit var confirmBtn:Button
    private lateinit var serverTv: TextView
    private lateinit var portTv:TextView
    private lateinit var userNameTv:TextView
    private lateinit var passWordTv:TextView

    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mUav:Uav
    private var debug:Boolean = true

    /**
     * Holds the four login fields under the keys cors_server, cors_port, cors_user_name and
     * cors_password. saveCorsAccount writes them and initView reads them back.
     */
    private val easyStore: SPUtils = SettingHelper.getInstance()

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_dialog_login_cors
    }


    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // These fallbacks stay empty unless the config_debug boolean resource is true.
        var server = ""
        var port = ""
        var username = ""
        var password = ""
        if (Res.getBoolean(R.bool.config_debug)){
            server = "203.0.113.20"
            port = "8002"
            username = "demo_user"
            password = "YOUR_CORS_PASSWORD"
        }
        setFullScreen(true)
        setTopBarShadowVisible(true);
        setTitle(getString(R.string.connect_to_cors_login_title))
        topBar.setTitleTextColor(uiHelper.getColor(R.color.base_color_text))
        confirmBtn = container.findViewById(R.id.btn_login_cors_ok)
        serverTv = container.findViewById(R.id.et_login_cors_server)
        portTv = container.findViewById(R.id.et_login_cors_port)
        userNameTv = container.findViewById(R.id.et_login_cors_user_name)
        passWordTv = container.findViewById(R.id.et_login_cors_user_password)

        // A stored value takes precedence over the fallback. After saveCorsAccount has run once,
        // the fields show the last submitted account rather than the debug defaults.
        serverTv.text = easyStore.getString("cors_server",server)
        portTv.text =  easyStore.getString("cors_port",port)
        userNameTv.text =  easyStore.getString("cors_user_name",username)
        passWordTv.text =  easyStore.getString("cors_password",password)

        val tag = "cors server name = ${serverTv.text}"
        println(tag)
    }

    /**
     * Uses the lateinit views assigned in initView, so it has to run after initView.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        confirmBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (checkLoginInfo()) {
                    loginCross()
                }
            }
        })
        // The click target is each text view's parent row, not the text view itself. If a parent
        // is not a View, the as? cast yields null and that row gets no listener.
        var p  = serverTv.parent as? View
        p?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onFillServer()
            }
        })
        p  = portTv.parent as? View
        p?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onFillServerPort()
            }
        })
        p  = userNameTv.parent as? View
        p?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onFillUsername()
            }
        })
        p  = passWordTv.parent as? View
        p?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onFillPassword()
            }
        })
    }

    /**
     * Opens an EditTextDialog prefilled with the current text. Applying only rewrites the text
     * view, and nothing is persisted until loginCross calls saveCorsAccount.
     */
    private fun onFillServer(){
        val dialog = com.ralranix.agri.base.widget.dialog.EditTextDialog()
        dialog.message = getString(R.string.uav_module_gnss_input_cors_server_address)
        dialog.text = serverTv.text.toString()
        dialog.onApplyListener = (object : EditTextDialog.OnApplyListener {
            override fun onApply(value: String) {
                serverTv.text = value
            }
        })
        dialog.show(fragmentManager)
    }

    /**
     * Works the same way as onFillServer. The port is not checked here; checkLoginInfo checks it
     * on confirm.
     */
    private fun onFillServerPort(){
        val dialog = com.ralranix.agri.base.widget.dialog.EditTextDialog()
        dialog.message = getString(R.string.uav_module_gnss_input_cors_server_port)
        dialog.text = portTv.text.toString()
        dialog.onApplyListener = (object : EditTextDialog.OnApplyListener {
            override fun onApply(value: String) {
                portTv.text = value
            }
        })
        dialog.show(fragmentManager)
    }
    private fun onFillUsername(){
        val dialog = com.ralranix.agri.base.widget.dialog.EditTextDialog()
        dialog.message = getString(R.string.uav_module_gnss_input_cors_username)
        dialog.text = userNameTv.text.toString()
        dialog.onApplyListener = (object : EditTextDialog.OnApplyListener {
            override fun onApply(value: String) {
                userNameTv.text = value
            }
        })
        dialog.show(fragmentManager)
    }
    private fun onFillPassword(){
        val dialog = com.ralranix.agri.base.widget.dialog.EditTextDialog()
        dialog.message = getString(R.string.uav_module_gnss_input_cors_passward)
        // Only the password editor sets this flag; the other three editors leave it at its
        // default.
        dialog.isFillingPassword = true
        dialog.text = passWordTv.text.toString()
        dialog.onApplyListener = (object : EditTextDialog.OnApplyListener {
            override fun onApply(value: String) {
                passWordTv.text = value
            }
        })
        dialog.show(fragmentManager)
    }

    /**
     * This first login leaves mountPoint empty because it only requests the caster's source table.
     * The real stream is opened later by connectCors on the same CorsUser once a mount point is
     * chosen.
     */
    private fun loginCross() {
        val server = serverTv.text.toString().trim()
        val portStr = portTv.text.toString().trim()
        val username = userNameTv.text.toString().trim()
        val password = passWordTv.text.toString().trim()
        val user = CorsUser().apply {
            this.username = username
            this.password = password
            this.server = server
            // This line runs only after checkLoginInfo has confirmed the port parses, so "8002"
            // becomes 8002. Calling loginCross without that check would let a non-numeric port
            // throw NumberFormatException here.
            this.port = portStr.toInt()
            this.mountPoint = ""
        }
        // The account is saved before the request, so the entered values persist even if the login
        // then fails.
        saveCorsAccount()
        val dialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.progress_message_read_cors_source))
            .create()
        // The loading dialog cannot be cancelled by the user. The code dismisses it in
        // onRequestRTCMSource or onConnectError.
        dialog.setCancelable(false)
        dialog.show()
        mUav.cloudRTCMManger.apply {
            mUser = user
            loginCross(object : LoginCorsCallBack {
                // The callback may arrive off the main thread, so the source handling runs through
                // runOnUiThread. If the activity is gone, nothing runs.
                override fun onRequestRTCMSource(source: String) {
                    // Delivered on the CORS task's thread: the menu is built and shown on the main thread.
                    activity?.runOnUiThread {
                        dialog.dismiss()
                        Timber.d(source)
                        // Turns the raw source table into a list of mount point names. An empty
                        // list ends the flow with a toast and shows no menu.
                        val list = NtripHelper.parseSource(source)
                        if (list.size == 0) {
                            ToastUtils.showToast(getString(R.string.cors_login_messsage_fail_to_read_source))
                            return@runOnUiThread
                        }
                        // Let the user pick a mount point from the caster's source table
                        val menu = MenuDialogFragment()
                        list.forEach { np ->
                            menu.addMenuItem(SimpleMenuItem(R.drawable.ic_blank, np))
                        }
                        // The source type is reset to None before the user has picked a mount
                        // point.
                        mRtcmSourceType = CloudRTCMManger.RTCM_SOURCE_TYPE.None
                        menu.onMenuItemClickListener = (object :
                            MenuDialogFragment.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: SimpleMenuItem) {
                                // This mutates the same CorsUser captured above, so
                                // setCORSConfigToXLink and connectCors both see the chosen mount
                                // point.
                                user.mountPoint = item.title

                                // The RTK station is reset before connecting. On success, the
                                // toast and speech happen only while the fragment is added, but
                                // the config push and the connection go ahead either way. On
                                // error, the user is told and no connection is attempted.
                                ResetRTKStationTask(mUav!!)
                                    .onSuccess(object : AbstractTask.Action<Boolean> {
                                        override fun call(t: Boolean) {
                                            if(isAdded){
                                                val s = getString(R.string.gnss_detail_success)
                                                ToastUtils.showToast(s)
                                                KitUtil.speak(s)
                                            }
                                            setCORSConfigToXLink(user)
                                            connectCors(user)
                                        }
                                    })
                                    .onError(object : AbstractTask.Action<Throwable> {
                                        override fun call(t: Throwable) {
                                            if(!isAdded)return
                                            val s = getString(R.string.gnss_detail_rtk_failure)
                                            ToastUtils.showToast(s)
                                            KitUtil.speak(s)
                                        }

                                    })
                                    .start()
                            }
                        })
                        // If fragmentManager is null, the mount point menu is never shown.
                        fragmentManager?.run { menu.show(this, "") }
                    }
                }

                override fun onLoginSuccess() {

                }

                // An AuthorizeFailException gets an authorization error toast. Every other failure
                // is reported as a failure to read the source table.
                override fun onConnectError(throwable: Throwable) {
                    if(!isAdded)return
                    if (throwable is AuthorizeFailException){
                        ToastUtils.showErrorToast(getString(R.string.cors_login_error_authorize_fail))
                    } else {
                        ToastUtils.showToast(Res.getString(R.string.cors_login_messsage_fail_to_read_source))
                    }
                    dialog.dismiss()
                }

                override fun onRequestRTCM(data: ByteArray) {

                }

                // Supplies the aircraft's current latitude and longitude from fcData whenever the
                // manager asks for a position.
                override fun onRequiredGGA(): GGAInfo? {
                    mUav?.run {
                        val data = fcData
                        return GGAInfo(data.latitude, data.longitude)
                    }
                    return null
                }

                override fun onDisconnect() {

                }
            })


        }

    }

    // Only the ZHD base station gets its settings pushed to the aircraft; each text field holds at most 16 bytes
    internal  fun setCORSConfigToXLink(user: CorsUser){
        if (user.server != ZHD_BASE_STATION_ADDRESS){
            return
        }
        // The command runs inside a SimpleTask. The overrides below only log the result or the
        // error, so the user sees nothing either way.
        object : com.ralranix.geomatics.utils.executor.SimpleTask<Int>() {
            override fun run(): Int? {
                // The userName field is filled with the first eight characters of a random UUID,
                // not the name the user typed. Those characters are hex digits, so they encode to
                // 8 bytes.
                val rand = UUID.randomUUID()
                val string = rand.toString()
                var s = string.substring(0,8)
                Timber.d(s)
                val data = CORSConfigData().apply {
                    val addressBytes = user.server.toByteArray()
                    // Each string is encoded with Kotlin's default UTF-8 and capped at 16 bytes,
                    // so a 20-byte password keeps only its first 16. Shorter values leave the rest
                    // of the array unchanged. The destination arrays must hold at least 16 bytes,
                    // or copyInto throws.
                    addressBytes.copyInto(this.address, 0, 0, minOf(addressBytes.size, 16))
                    this.port = user.port
                    val userNameBytes = s.toByteArray()
                    userNameBytes.copyInto(this.userName, 0, 0, minOf(userNameBytes.size, 16))
                    val passwordBytes = user.password.toByteArray()
                    passwordBytes.copyInto(this.password, 0, 0, minOf(passwordBytes.size, 16))
                    val mountPointBytes = user.mountPoint.toByteArray()
                    mountPointBytes.copyInto(this.mountPoint, 0, 0, minOf(mountPointBytes.size, 16))
                }
                Timber.d("setCORSConfigToXLink:${user.toString()}")
                // The !! throws NullPointerException when there is no local session.
                with(SessionManager.getLocalSession()!!) {
                    val command = CommandManager.otherCommand.setCORSConfig(data)
                    // The command goes to the aircraft's localEndpoint with a timeout of 500. A
                    // null result.result becomes a FailureException; otherwise the reply's flag is
                    // the task's result.
                    val result = call(command)
                        .setTo(mUav.localEndpoint)
                        .timeout(500)
                        .execute()
                    val ret = result.result
                    return ret?.flag ?: throw com.ralranix.geomatics.cloud.exception.FailureException("set CORS CMD failed")
                }
            }

            override fun onSuccess(result: Int) {
                Timber.d("set cors cmd success: $result")
            }

            override fun onError(error: Throwable) {
                Timber.d(error.message)
            }

        }.start()
    }
    /**
     * Values are trimmed the same way as in checkLoginInfo and loginCross, and the port is stored
     * as text, which initView reads back into portTv.
     */
    private fun saveCorsAccount()  {
        Timber.d("保存cors账号信息")
        val server = serverTv.text.toString().trim()
        val portStr = portTv.text.toString().trim()
        val username = userNameTv.text.toString().trim()
        val password = passWordTv.text.toString().trim()
        easyStore.put("cors_server", server)
        easyStore.put("cors_port", portStr)
        easyStore.put("cors_user_name", username)
        easyStore.put("cors_password", password)
    }
    /**
     * Logs in a second time through the same cloudRTCMManger, now with a mount point set, and
     * binds the manager to this aircraft first. Here the callbacks that matter are the RTCM data,
     * the GGA requests and the connect errors.
     */
    internal fun connectCors(user:CorsUser){
        mUav.run {
            cloudRTCMManger.apply {
                mUav = this@run
                mUser = user
                loginCross(object : LoginCorsCallBack {
                    override fun onDisconnect() {
                    }

                    override fun onRequestRTCMSource(source: String) {

                    }

                    override fun onRequestRTCM(data: ByteArray) {
                        // Packets that arrive while the manager reports no CORS connection are
                        // dropped.
                        if (!isCorsConnected()) {
                            return
                        }
                        Timber.d("send cors rtcm to uav")
                        sendRtcmToUavByPack(data)
                        // The first forwarded packet closes this dialog. After that, isAdded is
                        // false, so later packets are only forwarded.
                        if(this@ConnectCorsDialogFragment.isAdded) {
                            dismiss()
                        }
                    }

                    // Unlike the first login, a non-authorization failure here is reported as a
                    // connection failure, and the throwable is logged as well.
                    override fun onConnectError(throwable: Throwable) {
                        if (!isAdded)return
                        if (throwable is AuthorizeFailException){
                            ToastUtils.showErrorToast(getString(R.string.cors_login_error_authorize_fail))
                        } else {
                            ToastUtils.showToast(getString(R.string.cors_login_connect_fail))
                        }
                        Timber.d(throwable.toString())
                    }
                    override fun onLoginSuccess() {

                    }

                    override fun onRequiredGGA(): GGAInfo? {
                        mUav?.run {
                            val data = fcData
                            return GGAInfo(data.latitude, data.longitude)
                        }
                        return null
                    }
                })
            }
        }
    }

    /**
     * Checks run in order: server, empty port, numeric port, user name, password. The first
     * failure shows its toast and returns false. For example, "80a" fails toIntOrNull and gets the
     * invalid-port toast, while "70000" or "-1" passes, because only parseability is checked.
     */
    private fun checkLoginInfo(): Boolean {
        val server = serverTv.text.toString().trim()
        val portStr = portTv.text.toString().trim()
        val username = userNameTv.text.toString().trim()
        val password = passWordTv.text.toString().trim()
        if (TextUtils.isEmpty(server)) {
            ToastUtils.showToast(getString(R.string.cors_login_error_empty_server))
            return false
        }
        if (TextUtils.isEmpty(portStr)) {
            ToastUtils.showToast(getString(R.string.cors_login_error_empty_port))
            return false
        }
        if (portStr.toIntOrNull() == null) {
            ToastUtils.showToast(getString(R.string.uav_module_gnss_invalid_port))
            return false
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(getString(R.string.cors_login_error_empty_user_name))
            return false
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getString(R.string.cors_login_error_empty_password))
            return false
        }
        return true
    }

}
