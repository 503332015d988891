/*
 * Groups the camera alarm checks for a Uav behind one Checker. The constructor builds four
 * sub-checkers once, and check hands the same Uav to each in the order added. Each sub-checker
 * extends UavChecker with a Problem and answers onCheck from uav.cameraData. Three of them pass
 * state changes, with their Context, to the four-argument onStateChanged. The bit-flag checker
 * instead posts a Warning and a vibrating Alarm when its problem occurs, and removes the Warning
 * when it goes away.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.Context

import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.component.alarm.warningboard.Warning
import com.ralranix.geomatics.survey.model.uav.Uav

class CameraChecker(context: Context) : Checker<Uav> {
    /**
     * Filled once in init; sub-checkers keep their own fields between calls, such as the last
     * alarm time, for as long as this CameraChecker lives.
     */
    private val mCheckers = java.util.ArrayList<Checker<Uav>>()

    init {
        // Overheat uses 4 (bit 2) as both flag and mask, so it is raised whenever that bit of
        // receiveFilesNum is set, whatever the other bits are; repeatAlarm keeps its default
        // false.
        val OVERHEAT = context.getString(R.string.surveymain_camera_overheat_protection)

        //相机过热保护
        mCheckers.add(CameraStatusChecker(context, 0x01 shl 2, 0x01 shl 2, OVERHEAT))

        //PCB温度传感器过温
        mCheckers.add(TempChecker(context))

        //天空亮度低于阈值
        mCheckers.add(LightChecker(context))

        //相机存储器异常
        mCheckers.add(StorageChecker(context))
    }

    override fun check(uav: Uav) {
        for (i in 0 until mCheckers.size) {
            mCheckers[i].check(uav)
        }
    }

    private class TempChecker(val context: Context) : UavChecker(Problem("UAV_PROBLEM_CAMERA_STATUS_PCB_TEMP", 1048582, context.getString(R.string.surveymain_camera_temp_over_70))) {
        override fun onCheck(uav: Uav): Boolean {
            val cameraData = uav.cameraData
            // Strict comparison: a reading of exactly 70 does not raise the problem, 71 does.
            return cameraData.temperature > 70
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    private class LightChecker(val context: Context) : UavChecker(Problem("UAV_PROBLEM_CAMERA_STATUS_LIGHT_SENSOR", 1048582, context.getString(R.string.uav_problem_camera_status_light))) {
        override fun onCheck(uav: Uav): Boolean {
            val cameraData = uav.cameraData
            return !cameraData.lightOK()
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    private class StorageChecker(val context: Context) : UavChecker(Problem("UAV_PROBLEM_CAMERA_STATUS_STORAGE_ERROR", 1048582, "相机存储器异常，请格式化相机存储空间")) {
        override fun onCheck(uav: Uav): Boolean {
            val cameraData = uav.cameraData
            // Compares against the enum constant's ordinal, so the match depends on the
            // declaration order of XCamera.CAMERA_STATUS.
            return cameraData.cameraStatus == XCamera.CAMERA_STATUS.STORAGE_ERROR.ordinal
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    /**
     * The Problem id embeds the flag, e.g. flag 4 gives UAV_PROBLEM_CAMERA_STATUS_4, so two
     * instances with the same flag share one id.
     */
    private class CameraStatusChecker(private val context: Context, private val flag: Int, private val mask: Int, message: String, private val repeatAlarm: Boolean = false) : UavChecker(Problem("UAV_PROBLEM_CAMERA_STATUS_$flag", 1048582, message)) {
        private val INTERVAL: Long = 15 * 1000
        private var lastAlarmTime = 0L
        override fun onCheck(uav: Uav): Boolean {
            val cameraData = uav.cameraData
            // Example with mask 4 and flag 4: receiveFilesNum 6 gives 6 and 4 = 4, a match; 3
            // gives 0, no match.
            return (cameraData.receiveFilesNum and mask) == flag
        }

        override fun onChecked(uav: Uav, problem: Problem) {
            if (repeatAlarm && problem.state == Problem.STATE_PERSISTS) {
                // Re-alarms at most once per 15000 ms while the problem persists, and only when
                // repeatAlarm was passed as true; lastAlarmTime starts at 0, so the first such
                // check already passes.
                if (System.currentTimeMillis() - lastAlarmTime > INTERVAL) {
                    Alarm()
                            .message("${uav.name!!}${problem.message!!}")
                            .vibrate(1)
                            .post(context)

                    lastAlarmTime = System.currentTimeMillis()
                }
            }
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == Problem.STATE_OCCUR) {
                Warning()
                        .key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)

                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)
            }

            if (state == Problem.STATE_AWAY) {
                // Uses the same key and group id as the add on occurrence, so it targets the
                // Warning posted there.
                Warning()
                        .key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }
    }
}
