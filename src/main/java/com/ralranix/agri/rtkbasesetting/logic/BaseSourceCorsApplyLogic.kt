/*
 * Connects a CORS login session to the RTK base: RTCM frames from the CORS callback are forwarded
 * to the device, GGA positions come from the base status, and connection errors are shown and
 * spoken to the user. Applying a setting runs getApplyTask, whose success sets applyOK and starts
 * a polling timer through startCheckTask. The timer counts ticks where the base is online,
 * connected and fixed, and reports success once the count reaches eight, or reports an error once
 * timeout has elapsed.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.ralranix.agri.protocol.cors.model.GGAInfo
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import java.net.ConnectException
import java.util.concurrent.TimeoutException

class BaseSourceCorsApplyLogic : LoginCorsCallBack{

    private var checkTimeTask : TimerTask? = null
    private var applyOK = false

    /**
     * Milliseconds: 5*60*1000 = 300000, five minutes, counted from when the check timer is built.
     */
    var timeout = 5*60*1000L

    override fun onLoginSuccess() {

    }

    override fun onRequestRTCMSource(source: String?) {

    }

    override fun onRequestRTCM(bytes: ByteArray?) {
        val session = RTK.session.session
        val api = RTK.api
        // Without a session, incoming frames are dropped.
        if(session == null)return
        if(bytes!=null){
            try {
                Log.d("RTKBASESETTING", "**** 发送RTCM到设备 ****")
                Log.d("RTKBASESETTING", "RTCM Buffer(" + bytes.size + " bytes): " + HexString.valueOf(bytes))
                // Send failures are logged and the frame is dropped, with no retry.
                val result = session.call(api.sendRTCMFrame(bytes))
                        .setTo(RTK.endpoint)
                        .noWait(true)
                        .execute()
                Log.d("RTKBASESETTING", "**** 发送RTCM到设备: " + result.toString() + " ****")
            } catch (e: Exception) {
                Log.w("RTKBASESETTING", "#### 发送RTCM到设备出错")
                e.printStackTrace()
            }
        }
    }

    override fun onDisconnect() {

    }

    override fun onConnectError(throwable: Throwable?) {
        throwable?.printStackTrace()
        Log.d("cors","mainkit address value is null:"+(KitSingle.mainKit==null))
        // ConnectException gets the no-network message and any other error gets the generic
        // failure message; both are toasted and spoken on the main thread.
        if(throwable is ConnectException){
            Log.d("cors","ConnectException")
            KitSingle.mainKit?.runOnMainThread {
                val message = Res.getString(R.string.rtkbasesetting_cors_not_network)
                KitSingle.mainKit?.showToast(message)
                KitSingle.mainKit?.speak(message)
            }
        }else{
            Log.d("cors","onConnectError")
            KitSingle.mainKit?.runOnMainThread {
                val message = Res.getString(R.string.rtkbasesetting_cors_connect_fail)
                KitSingle.mainKit?.showToast(message)
                KitSingle.mainKit?.speak(message)
            }
        }
    }

    override fun onRequiredGGA(): GGAInfo? {
        return GGAInfo(RTK.data.status.latitude,RTK.data.status.longitude)
    }

    fun getCountDownCheckTimeTask(sucess : () -> Unit,error : (Throwable) -> Unit) : TimerTask {
        val currentTimeMills = System.currentTimeMillis()
        var cout = 0
        return Task.timerTask(10,500,{ _ -> val timer = this
            if(System.currentTimeMillis()-currentTimeMills>timeout){
                error(Throwable("timeout"))
                throw TimeoutException("timeout")
            }
            // Passing ticks accumulate and need not be consecutive: a failing tick does not reset
            // cout.
            if(onCountDownCheck())cout++
            if(cout>=8) {
                sucess()
                timer.stop()
            }
        })
    }

    fun getApplyTask(error : (Throwable) -> Unit,sucess : () -> Unit) : SingleTask<Boolean>{
        return Task.singleTask {
            true
        }.error {
            error(it)
        }.success {
            applyOK = true
            startCheckTask(sucess,error)
        }
    }

    fun onCountDownCheck() : Boolean{
        val base = RTK.data
        // applyOK keeps ticks from counting before the apply task has succeeded.
        return applyOK && base.online && base.connected && base.status.fixMode == Constants.FIX_MODE_FIX
    }

    fun startCheckTask(sucess : () -> Unit,error : (Throwable) -> Unit){
        // A running check is not restarted, so a second apply keeps the first deadline and count.
        if (checkTimeTask?.isRunning() == true) return
        checkTimeTask = getCountDownCheckTimeTask(sucess,error)
        checkTimeTask?.start()
    }
}
