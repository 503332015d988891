/*
 * Two independent helpers over TaskStatus codes and a UAV's task data; neither keeps state, so
 * both can be called on any update.
 */
package com.ralranix.geomatics.survey.utils.uav

import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.TaskStatus
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

/**
 * Display text for a route task's status (TaskStatus codes) and the task's progress in percent.
 */
object TaskStatusUtil {

    fun statusToString(status: Int): String {
        return when (status) {
            // UN_DEFINE and UN_RUN share one text; FAULT1 to FAULT4 use their own numbered
            // strings, and an unlisted code shows the unknown text, 0x and
            // HexString.valueOf(status).
            TaskStatus.UN_DEFINE, TaskStatus.UN_RUN -> Res.getString(R.string.uav_task_status_nothing)
            TaskStatus.RUNNING -> Res.getString(R.string.task_status_running)
            TaskStatus.STOPPED -> Res.getString(R.string.task_status_stopped)
            TaskStatus.PAUSED -> Res.getString(R.string.task_status_paused)
            TaskStatus.DONE -> Res.getString(R.string.task_status_done)
            TaskStatus.FAULT -> Res.getString(R.string.task_status_fault)
            TaskStatus.RTH -> Res.getString(R.string.task_status_rth)
            TaskStatus.RTB -> Res.getString(R.string.task_status_rtb)
            TaskStatus.DELAY -> Res.getString(R.string.task_status_delay)
            TaskStatus.FAULT1 -> Res.getString(R.string.uav_task_status_11)
            TaskStatus.FAULT2 -> Res.getString(R.string.uav_task_status_12)
            TaskStatus.FAULT3 -> Res.getString(R.string.uav_task_status_13)
            TaskStatus.FAULT4 -> Res.getString(R.string.uav_task_status_14)
            else -> Res.getString(R.string.uav_status_unknown_taskstatus) + "0x" + HexString.valueOf(status)
        }
    }

    /**
     * Flown route length over the route's required length (both kept by TaskStatusChecker), as
     * 0..100; 0 while the required length is unknown.
     */
    fun getTaskProgress(uav: Uav): Int {
        val task = uav.taskData
        // Guards the division: a required length of 0 or below returns 0 instead of dividing.
        if (task.routeCompletedRequired <= 0) return 0
        // Multiplying before dividing keeps precision when both values are integers, e.g. 150
        // flown of 600 required gives 15000 / 600 = 25.
        val percent = task.routeProgress * 100 / task.routeCompletedRequired
        // Overshoot and negative values are clipped, e.g. 660 of 600 gives 110, which shows as
        // 100; toInt then drops any fraction.
        return percent.coerceIn(0, 100).toInt()
    }
}
