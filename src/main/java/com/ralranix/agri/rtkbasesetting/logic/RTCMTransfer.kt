/*
 * Streams RTCM correction data from an XRTCMTask to the XRTK device until it holds a fixed
 * solution or ten minutes pass. start cancels any earlier task, resets the fix counter and
 * registers a listener. On each position request the listener updates the run of fixed readings
 * and may stop the task. Each RTCM frame it receives is forwarded over RTK.session without waiting
 * for a reply.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log
import com.xa.kit.widget.xrtk.cors.XRTCMTask
import com.xa.kit.widget.xrtk.cors.interfaces.OnRequiredXRTCMListener
import com.ralranix.agri.protocol.cors.model.XRTCMInfo
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants

/**
 * 发送rtcm给XRTK
 */
class RTCMTransfer {


  private var task: XRTCMTask? = null

  private val TASK_TIMEOUT = 10 *60 * 1000 //十分钟过期
  private val FIX_MODE_CHECK_TIMEOUT = 10 * 1000 //启动10秒后开始检查固定解状态
  private val FIX_MODE_CHECK_THRESHOLD = 5 //连续5次为固定解则终止rtcm上传

  /**
   * Counts fixed readings in a row at position requests. Any non-fixed reading resets it to 0.
   */
  private var fixModeCount  = 0


  /**
   * Read on every position request, so a change takes effect at the next request.
   */
  var stationId: Long = 0

  fun start() {
    // Cancelling first means a repeated start never leaves an earlier task running.
    stop()
    fixModeCount = 0
    val startTime = System.currentTimeMillis()
    task = XRTCMTask()
    task?.setOnRequiredXRTCMListener(object : OnRequiredXRTCMListener {

      override fun onPreRequest() {
      }

      override fun onRequestError(throwable: Throwable?) {
      }


      override fun onRequiredXRTCMInfo(): XRTCMInfo {

        if(RTK.data.status.fixMode == Constants.FIX_MODE_FIX){
          fixModeCount++
        }else{
          fixModeCount = 0
        }

         if(fixModeCount > 0){
           Log.d("XYQ", "fixmode ok: ${fixModeCount}")
         }

        // Both conditions must hold: five fixed readings within the first 10 s don't stop the
        // task. The first request after 10 s with a count of 5 or more does.
        if (((System.currentTimeMillis() - startTime > FIX_MODE_CHECK_TIMEOUT)
              && fixModeCount >= FIX_MODE_CHECK_THRESHOLD)
        ) {
          stop()
          Log.d("XYQ", "stop: fixmode ok")

        }


        if (System.currentTimeMillis() - startTime > TASK_TIMEOUT) {
          stop()
          Log.d("XYQ", "stop: timeout")
        }

        // Position info is still returned after stop was just called on this request.
        return XRTCMInfo(stationId, RTK.data.status.latitude, RTK.data.status.longitude)
      }

      override fun onRequestRTCM(bytes: ByteArray?) {
        if (bytes == null) {
          return
        }
        try {
          val session = RTK.session.session
          // With no open session the frame is dropped. Any exception while sending is caught and
          // ignored, and that frame is lost.
          if (session != null) {
            session
              .call(RTK.api.sendRTCMFrame(bytes))
              .setTo(RTK.endpoint)
              .noWait(true)
              .execute()
            Log.d("XYQ", "send rtcm (${bytes.size} bytes)to xrtk")
          }
        } catch (e: Exception) {

        }
      }

      override fun onDisconnect() {
      }

    })
    task?.start()


  }

  fun isRunning(): Boolean {
    // Returns false before start has ever created a task.
    return task?.isRunning ?: false
  }

  fun stop() {
    task?.cancel()
  }

}
