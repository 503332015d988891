/*
 * Turns a drone's flight-controller and task data into two yes/no checks and one localized status
 * string. The satellite threshold is a mutable value on this object, shared by every caller.
 * Changing it with setMinSatellites affects all later satellite checks. getUavCurrentStatus tests
 * the connection first, then the flight status codes, and only then the task status, so the
 * earlier checks win.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.FixMode
import com.ralranix.geomatics.survey.model.uav.Uav

object UavStatusUtil {

    /**
     * 卫星定位的最少数量
     */
    private var MIN_SATELLITES = 6

    /**
     * Replaces the threshold for every later isLackOfSatellites call without checking the value.
     * With zero, a satellite count of zero or more never counts as lacking.
     */
    fun setMinSatellites(minSatellites: Int) {
        MIN_SATELLITES = minSatellites
    }

    fun isLackOfSatellites(uav: Uav?): Boolean {
        // A null drone is reported as not lacking satellites, not as an error.
        if (uav == null) return false
        // The comparison is strict: with the default of 6, five satellites is lacking and six is
        // not.
        return uav.fcData.satelliteNumber < MIN_SATELLITES
    }

    fun isRtkMode(uav: Uav?): Boolean {
        // A null drone counts as not being in RTK mode.
        if (uav == null) return false
        return uav.fcData.fixMode == FixMode.RTK
    }

    /**
     * get uav current status
     * @param uav Uav
     * @return String
     */
    fun getUavCurrentStatus(uav: Uav): String {
        val fcData = uav.fcData
        val taskData = uav.taskData
        return if (!uav.isOnline()) {
            Res.getString(R.string.uav_status_offline)
        } else if (fcData.flightStatus == 0) {
            Res.getString(R.string.uav_status_rc)
        } else if (fcData.flightStatus == 1) {
            Res.getString(R.string.uav_status_idle)
        } else if (fcData.flightStatus == 9) {
            Res.getString(R.string.uav_status_hover)
        } else if (taskData.status == 0 && (taskData.taskId == 0L || taskData.landId == 0L)) {
            Res.getString(R.string.uav_info_no_task)
        } else {
            // Statuses 6 and 8 share one text. Any status outside 0..9 gives the unknown-status
            // text plus "0x" and HexString.valueOf of the status.
            when (taskData.status) {
                //0 没有任务
                //1 任务参数解析中
                0, 1 -> Res.getString(R.string.uav_task_status_nothing)
                //2 等待起飞授权
                2 -> Res.getString(R.string.uav_task_status_2)
                //3 起飞进点中
                3 -> Res.getString(R.string.uav_task_status_4)
                //4 等待喷洒指令
                4 -> Res.getString(R.string.uav_task_status_3)
                //5 喷洒作业中
                5 -> Res.getString(R.string.uav_task_status_5)
                //6 喷洒作业中 等待暂停授权
                6 -> Res.getString(R.string.uav_task_status_6)
                // 7 接无人机返航
                7 -> Res.getString(R.string.uav_task_status_7)
                // 8 接无人机返航，等待继续授权
                8 -> Res.getString(R.string.uav_task_status_6)
                // 9 飞机完成任务
                9 -> Res.getString(R.string.uav_task_status_9)
                else -> Res.getString(R.string.uav_status_unknown_taskstatus) + "0x" + HexString.valueOf(
                    taskData.status
                )
            }

        }

    }

}
