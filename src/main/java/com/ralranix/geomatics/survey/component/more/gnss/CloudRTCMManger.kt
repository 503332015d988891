/*
 * Runs a correction-data source for a drone, either a CORS login task or an XRTCM task, and
 * forwards the bytes it delivers to the drone. Starting either source first cancels both sources
 * if they are running, and mRtcmSourceType records the last choice. Incoming data passes through
 * sendRtcmToUavByPack, which splits it into 256-byte chunks and sends them over the local session
 * unless sending is paused. checkConnection is called with the current time; it restarts a dropped
 * source after repeated failed checks, or starts XRTCM when no source is chosen.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.UnixTime
import com.xa.kit.widget.xrtk.cors.CorsTask2
import com.ralranix.agri.protocol.cors.XRTCMTask
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.ralranix.agri.protocol.cors.interfaces.OnRequiredXRTCMListener
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.ralranix.agri.protocol.cors.model.GGAInfo
import com.ralranix.agri.protocol.cors.model.XRTCMInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class CloudRTCMManger {

    enum class RTCM_SOURCE_TYPE {
        Mobile,
        XCloudRTK,
        Cors,
        None
    }

    /**
     * The restart tests below use a strict greater-than against this value, so a restart happens
     * on the fifth failing check.
     */
    private val MAX_TIMES = 3

    var mUav: Uav? = null

    var mUser: CorsUser? = null
    var mXCloudStationId: Long = -1

    /**
     * A source that drops on its own keeps its type here. That is what lets checkConnection notice
     * the drop and restart it.
     */
    var mRtcmSourceType = RTCM_SOURCE_TYPE.None

    private var mCorsTask: CorsTask2? = null
    private var mXRTCMTask: XRTCMTask? = null

    /**
     * sendRtcmToUav reads this flag for every chunk. While it is set, chunks are dropped, not
     * queued.
     */
    private val paused = AtomicBoolean(false)

    var sendTime = 0L

    private var checkConnectionTime = 0L

    private var checkCorsCount = 0
    private var checkXRTCMCount = 0


    /**
     * A cancelled or finished task stays referenced, so the connection state comes from isRunning,
     * not from whether the field is set.
     */
    fun isCorsConnected(): Boolean {
        return when {
            mCorsTask == null -> false
            else -> mCorsTask!!.isRunning()
        }
    }

    fun isXRTCMConnected(): Boolean {
        return when {
            mXRTCMTask == null -> false
            else -> mXRTCMTask!!.isRunning()
        }
    }

    fun isConnected(): Boolean {
        return isCorsConnected() || isXRTCMConnected()
    }

    fun setUav(uav: Uav) {
        mUav = uav
    }

    /**
     * Returns false and touches neither task when no CorsUser is set. Otherwise it stops any
     * running XRTCM and CORS task, then starts a new CorsTask2 and records Cors as the source.
     */
    fun loginCross(callBack: LoginCorsCallBack): Boolean {
        mUser ?: return false

        disconnectXRTCM()
        loginOutCross()

        val task = CorsTask2(mUser)
        task.setCallBack(callBack)
        task.start()
        mCorsTask = task
        mRtcmSourceType = RTCM_SOURCE_TYPE.Cors
        return true
    }


    /**
     * The type resets only when the task was running. Cancelling an already stopped task is
     * skipped, so its Cors type survives for checkConnection.
     */
    fun loginOutCross() {
        if (isCorsConnected()) {
            mCorsTask?.cancel()
            mRtcmSourceType = RTCM_SOURCE_TYPE.None
        }
    }

    fun disconnectXRTCM() {
        if (isXRTCMConnected()) {
            mXRTCMTask?.cancel()
            mRtcmSourceType = RTCM_SOURCE_TYPE.None
        }
    }

    fun connectXRTCM(listener: OnRequiredXRTCMListener) {

        loginOutCross()
        disconnectXRTCM()

        val task = XRTCMTask()
        task.setOnRequiredXRTCMListener(listener)
        task.start()
        mXRTCMTask = task
        mRtcmSourceType = RTCM_SOURCE_TYPE.XCloudRTK
    }

    /**
     * Does nothing while XRTCM is running or no drone is set. The listener supplies
     * mXCloudStationId and the drone's current position, and it forwards received bytes only while
     * the task still reports running.
     */
    fun restartXRTCM() {
        Timber.d("restartXRTCM")
        if (!isXRTCMConnected() && mUav != null) {

            connectXRTCM(object : OnRequiredXRTCMListener {
                override fun onPreRequest() {
                }

                override fun onRequestError(throwable: Throwable) {
                }

                override fun onDisconnect() {
                }

                override fun onRequiredXRTCMInfo(): XRTCMInfo? {
                    return if (mUav != null) XRTCMInfo(
                        mXCloudStationId,
                        mUav!!.fcData.latitude,
                        mUav!!.fcData.longitude
                    ) else null
                }

                override fun onRequestRTCM(bytes: ByteArray) {
                    if (isXRTCMConnected()) {
                        sendRtcmToUavByPack(bytes)
                    }
                }
            })
            Timber.d("restartXRTCM ok")
        }
    }

    /**
     * Same pattern as restartXRTCM, but it also requires mUser. The drone's latitude and longitude
     * go out as a GGAInfo.
     */
    fun restartCors() {
        Timber.d("restartCors")
        if (!isCorsConnected() && mUav != null && mUser != null) {
            loginCross(object : LoginCorsCallBack {
                override fun onLoginSuccess() {
                }

                override fun onRequestRTCMSource(source: String) {

                }

                override fun onDisconnect() {
                }

                override fun onRequestRTCM(bytes: ByteArray) {
                    if (isCorsConnected()) {
                        sendRtcmToUavByPack(bytes)
                    }
                }

                override fun onConnectError(throwable: Throwable) {

                }

                override fun onRequiredGGA(): GGAInfo? {
                    return if (mUav != null) GGAInfo(mUav!!.fcData.latitude, mUav!!.fcData.longitude) else null
                }
            })
            Timber.d("restartCors OK")
        }
    }


    /**
     * compareAndSet limits the warning to the change from running to paused, so repeated calls log
     * nothing.
     */
    @Synchronized
    fun pauseSend() {
        if (paused.compareAndSet(false, true)) {
            Timber.w("=========== Pause Send ==========")
        }
    }

    @Synchronized
    fun resumeSend() {
        paused.set(false)
        Timber.d("=========== Resume Send ==========")
    }


    /**
     * Chunks are sent in order. For example, 600 bytes go out as ranges 0–256, 256–512 and
     * 512–600. An empty array sends nothing because end starts at 0.
     */
    fun sendRtcmToUavByPack(bytes: ByteArray) {
        val PACK_SIZE = 256
        val count = bytes.size
        var start = 0
        var end = 0
        while (end < count) {
            end = start + PACK_SIZE
            if (end > count) {
                end = count
            }
            Timber.d("index start:" + start + ", end:" + end)
            sendRtcmToUav(bytes.copyOfRange(start, end))
            start = end
        }
    }

    /**
     * Returns silently when no drone is set or sending is paused. A missing session or endpoint
     * throws before the try block and reaches the caller. Only a failure of the send itself is
     * caught and logged.
     */
    private fun sendRtcmToUav(cmdBytes: ByteArray) {

        if (mUav != null) {

            if (paused.get()) {
                return
            }

            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val cmd = XLinkHSCommand<Boolean>(128, Boolean::class.javaPrimitiveType!!)
            Timber.d("send rtcm to uav:" + HexString.valueOf(cmdBytes))
            val endPoint = mUav!!.localEndpoint ?: throw NullPointerException()
            val xLinkEndPoint = XLinkEndPoint(endPoint.getAddress())
            xLinkEndPoint.dataType = 1
            cmd.payload = cmdBytes
            try {
                // The send uses no retry and noWait(true). sendTime moves only when execute
                // returns without throwing.
                session.call(cmd).retry(0).noWait(true).setTo(xLinkEndPoint).execute()
                sendTime = UnixTime.utcNow()
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.d("send rtcm to uav failed")
                Timber.d(e.toString())
            }

        }
    }


    /**
     * The checks run at most once per window of more than 2000 ms since the last run; calls in
     * between only log the counters. For example, with XCloudRTK chosen and its task down, the
     * count goes 1, 2, 3, 4 over four runs. The fifth run restarts the task and resets the count
     * to 0.
     */
    fun checkConnection(now:Long) {

        Timber.d("check xrtcm count:$checkXRTCMCount")
        Timber.d("check cors count:$checkCorsCount")

        if(now- checkConnectionTime>2000){

            if(mRtcmSourceType == RTCM_SOURCE_TYPE.XCloudRTK && !isXRTCMConnected()){
                if(checkXRTCMCount>MAX_TIMES){
                    restartXRTCM()
                    checkXRTCMCount = 0
                }else{
                    checkXRTCMCount ++
                }
            }


            if(mRtcmSourceType ==RTCM_SOURCE_TYPE.Cors && !isCorsConnected()){
                if(checkCorsCount>MAX_TIMES){
                    restartCors()
                    checkCorsCount = 0
                }else{
                    checkCorsCount++
                }
            }


            // With no source chosen and nothing connected, XRTCM starts automatically once the
            // drone's fixMode is 6. It uses rtkData.stationId as the station and goes through the
            // drone's own cloudRTCMManger.
            if (mRtcmSourceType == RTCM_SOURCE_TYPE.None && !isConnected()) {
                val FixMode = 6
                if (mUav != null && mUav!!.fcData.fixMode == FixMode) {
                    mUav!!.cloudRTCMManger.mXCloudStationId = mUav!!.rtkData.stationId.toLong()
                    mUav!!.cloudRTCMManger.restartXRTCM()
                }
            }


            checkConnectionTime = now
        }
    }
}
