/*
 * Shows a full-screen CORS login page. On each resume, a fresh login fragment is swapped into the
 * page. Its submit action turns the entered host, port, username and password into a CorsUser and
 * passes it, together with this dialog, to the shared BaseSourceController. Pausing asks that
 * controller to cancel.
 */
package com.xa.kit.widget.xrtk.station

import android.util.Log
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.xa.kit.widget.xrtk.util.BaseSourceController
import com.xa.xdk.R
import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog
import com.ralranix.agri.base.widget.dialog.LoadingDialog

class BaseSourceCorsDialog : ActionBarFullScreenDialog() {

    override fun getLayoutId() = R.layout.fragment_base_source_cors_dialog

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the dialog builds a new login fragment and
        // loading dialog instead of reusing the old ones.
        onLoginPage()
    }

    override fun onPause() {
        super.onPause()
        // Asks the shared controller to cancel, pairing with the login request that this dialog
        // may have started.
        BaseSourceController.instance.cancel()
    }

    private fun onLoginPage() {
        title = "登录CORS"
        val loginDialog = CorsLoginFragment()
        val loadingDialog = LoadingDialog()
        loginDialog.setCrosLoginAction {
            // A missing port becomes 0; a non-numeric port is reported and no request is made.
            val port = (it.port?:"0").toIntOrNull()
            if (port == null) {
                BaseSourceController.kit?.toast("端口格式错误",true)
                return@setCrosLoginAction
            }
            loadingDialog.setMessage("正在登录CORS请稍候")
            loadingDialog.show(fragmentManager)
            val user = CorsUser()
            user.server = it.host
            user.port = port
            user.username = it.username
            user.password = it.password
            BaseSourceController.instance.setBaseSourceCorsLogin(user,this)
                .onError {
                    safeUI {
                        loadingDialog.dismiss()
                        BaseSourceController.kit?.speak("登录CORS异常")
                        Log.d("cors",it.message?:"unknown")
                        BaseSourceController.kit?.toast("登录CORS异常:${it.message?:"unknown"}",true)
                    }
                }
                .apply()
        }
        // Uses replace on ctn_page, so repeated resumes leave a single login page instead of
        // stacking one on top of another.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.ctn_page, loginDialog)
            .commit()
    }
}
