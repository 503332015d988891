/*
 * Switches the RTK device to a low-precision base setup and waits until it reports a fixed
 * solution, all inside one background task. lowApply keeps runs from overlapping and passes the
 * caller's callbacks to the task. getLowApplyTask builds the work: it reads the station and RTK
 * configs over RTK.session and changes one field in each. It writes both back in order, then polls
 * RTK.data until enough fixed readings arrive or the timeout passes.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import java.util.concurrent.TimeoutException

class LowApplyLogic {
  /**
   * Polling limit in milliseconds: 5*60*1000 = 300000 ms, five minutes. The loop reads it on every
   * pass.
   */
  var timeout = 5 * 60 * 1000L
  private var lowApplyTask: SingleTask<Boolean>? = null

  @Synchronized
  fun lowApply(error: (e: Throwable) -> Unit, sucess: () -> Unit) {

    // If the earlier task is still running, the call returns at once, and neither callback fires
    // for this request.
    lowApplyTask?.let {
      if (it.isRunning()) {
        return
      }
    }
    KitSingle.mainKit?.speak("低精度基准，正在定位，所需时间较长，请耐心等待")
    lowApplyTask = getLowApplyTask()
      .error { error(it) }
      .success { sucess() }
      .start()
  }

  private fun getLowApplyTask(): SingleTask<Boolean> {
    return Task.singleTask {
      Log.d("RTKBASESETTING", "================================================")
      val sender = RTK.session
      val controller = RTK.api
      // The !! throws inside the task when no session is open.
      val session = sender.session!!

      Log.d("RTKBASESETTING", "get stationConfig")
      var stationConfig = session.call(controller.stationConfig)
        .setTo(RTK.endpoint)
        .execute()
        .result!!
      // Both configs are read before either is written, so a failed read leaves the device
      // unchanged.
      stationConfig.Rtcm_Rx_Port = 5
      Log.d("RTKBASESETTING", "get rtkConfig")
      var rtkConfig = session.call(controller.rtkConfig)
        .setTo(RTK.endpoint)
        .execute()
        .result!!

      rtkConfig.pos_mode = 3;

      Log.d("RTKBASESETTING", "set stationConfig")
      // The station config is written first. A false result throws before the RTK config is sent.
      var sucess = session.call(controller.setStationConfig(stationConfig))
        .setTo(RTK.endpoint)
        .execute()
        .result!!

      if (!sucess) {
        throw RuntimeException("设置失败")
      }
      Log.d("RTKBASESETTING", "setStationConfig ok")

      Log.d("RTKBASESETTING", "set rtkConfig")
      sucess = session.call(controller.setRTKConfig(rtkConfig))
        .setTo(RTK.endpoint)
        .execute()
        .result!!

      if (!sucess) {
        throw RuntimeException("设置失败")
      }
      Log.d("RTKBASESETTING", "setXRTKConfig ok")

      Log.d("RTKBASESETTING", "================================================")

      // tryNum is never reset, so the loop ends after 8 fixed readings in total, not 8 in a row.
      // The sleep comes after the tryNum check, so the fastest exit is 8 checks with 7 sleeps,
      // about 3.5 s.
      val startTime = System.currentTimeMillis()
      var tryNum = 0
      while (true) {
        // Elapsed time is checked only at the top of each pass, so the TimeoutException can come
        // up to one 500 ms sleep late.
        if (System.currentTimeMillis() - startTime > timeout) {
          throw TimeoutException("timeout")
        }
        val data = RTK.data
        if (data.online && data.status.fixMode == Constants.FIX_MODE_FIX) {

          tryNum += 1
          Log.d("RTKBASESETTING", "check ok")
        } else {
          Log.d("RTKBASESETTING", "check failed")
          if (!sucess) {
            throw RuntimeException("设置失败")
          }

        }
        if (tryNum == 8) {
          break
        }

        Thread.sleep(500)

      }
      return@singleTask true

    }

  }


}
