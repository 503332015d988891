/*
 * Polls INS status from the flight controller over the local session and publishes each reply as
 * progress until the task stops, then returns true. Each poll uses retry(0) and timeout(200), then
 * waits 100 ms. Polling ends when isRunning turns false, when the FC firmware is below FC_78, or
 * when the sleep is interrupted.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsStatusData
import com.ralranix.geomatics.survey.model.constant.AppProfileConst
import com.ralranix.geomatics.survey.model.constant.ModuleType
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.executor.AbstractProgressTask
import timber.log.Timber

/**
 * 飞控Ins状态数据任务，通过本地链接获取飞行器Ins状态数据
 *
 * 1。获取本地链接Session和终端Endpoint
 * 2。循环向该链接发送命令获取Ins状态数据，并调用publishProgress发布进度数据
 * 3。飞控固件版本低于FC_78时停止
 */
class UpdateInsInfoTask(private val uav: Uav) : AbstractProgressTask<FCInsStatusData, Boolean>() {

    override fun run(): Boolean {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session")
        val endPoint = uav.localEndpoint ?: throw  NullPointerException("local endpoint")
        try {
            while (isRunning) {
                Timber.d("run: $isRunning")
                // The firmware check repeats on every pass, so polling also stops if FC module
                // info arrives later. While no FC module is known, polling continues.
                val info = uav.moduleManager.find(ModuleType.FC)
                if (info != null && info.firmwareVersion < AppProfileConst.HARDWARE.FC_78) {
                    break
                }
                try {
                    val result = session.call(
                        CommandManager.fcCommand.getFCInsStatus(
                            FCInsStatusData()
                        )
                    ).setTo(endPoint).retry(0).timeout(200).execute()
                    // result.result is passed to publishProgress without a null check.
                    publishProgress(result.result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Thread.sleep(100)
            }

        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return true
    }

}
