/*
 * Runs the flight-controller alarm checks for a Uav: the constructor registers a fixed list of
 * sub-checkers, and check hands the same Uav to each in that order. Most are UavChecker subclasses
 * that turn one condition on fcData, taskData or the module list into a Problem. They forward its
 * state changes, with their Context, to the four-argument onStateChanged. ErrorState8Checker and
 * TrackChecker implement Checker directly: they detect transitions themselves by comparing the
 * current reading with the one stored on the previous call, and post Warnings and Alarms directly.
 * That stored state lives in the checker instances, so readings from every Uav passed to one
 * FCChecker are compared against each other.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.Context

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.component.alarm.warningboard.Warning
import com.ralranix.geomatics.survey.model.uav.FCData
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class FCChecker(val context: Context) : Checker<Uav> {

    private val mCheckers = java.util.ArrayList<Checker<Uav>>()

    /**
     * Each SensorStateChecker gets the same value as flag and mask, so it tests a single bit:
     * 0x01L shl 5 is 32 and 0x01L shl 7 is 128.
     */
    init {
        //GPS获取状态异常
        mCheckers.add(SensorStateChecker(context, 1L, 1L, R.string.fc_status_0001))

        // IMU状态异常
        mCheckers.add(SensorStateChecker(context, 2L, 2L, R.string.fc_status_0002))

        //罗盘状态异常
        mCheckers.add(SensorStateChecker(context, 8L, 8L, R.string.fc_status_0008))

        //气压计状态异常
        mCheckers.add(SensorStateChecker(context, 16L, 16L, R.string.fc_status_0010))

        //视觉定位状态异常
        mCheckers.add(SensorStateChecker(context, 0x01L shl 5, 0x01L shl 5, R.string.fc_status_0020))

        //未校准
        mCheckers.add(SensorStateChecker(context, 0x01L shl 7, 0x01L shl 7, R.string.fc_status_0080).setNeedOnTheAir_2(false))

        //电机未启动
        mCheckers.add(ErrorStateChecker(context, 2, R.string.fc_error_2))

        //遥控器失灵
        mCheckers.add(ErrorStateChecker(context, 3, R.string.fc_error_3))

        //避障数据不可用
        mCheckers.add(ErrorStateChecker(context, 4, R.string.fc_error_4))

        //RTK基站定位未收敛
        mCheckers.add(ErrorStateChecker(context, 5, R.string.fc_error_5, true))

        //电池倾斜角异常
        mCheckers.add(ErrorStateChecker(context, 6, R.string.fc_error_6, true))

        //电池错误
        mCheckers.add(ErrorStateChecker(context, 7, R.string.fc_error_7, true))

        //电池电量过低
        mCheckers.add(ErrorState8Checker(context))

        //电池强制降落
        mCheckers.add(ErrorStateChecker(context, 9, R.string.fc_error_9))

        //RTK需要较准，IMU状态异常，重启飞控
        mCheckers.add(ErrorStateChecker(context, 10, R.string.fc_error_10))

        //起飞点出界
        mCheckers.add(ErrorStateChecker(context, 11, R.string.fc_error_11))

        //3D环境监测模块未连接
        mCheckers.add(ErrorStateChecker(context, 12, R.string.fc_error_12))

        //3D环境监测模块故障
        mCheckers.add(ErrorStateChecker(context, 13, R.string.fc_error_13))

        //载荷出界
        mCheckers.add(TaskStatusChecker(context, 11, R.string.uav_task_status_11))

        //电量过低
        mCheckers.add(TaskStatusChecker(context, 12, R.string.uav_task_status_12))

        //手动接管
        mCheckers.add(TaskStatusChecker(context, 13, R.string.uav_task_status_13))

        //割灌终点逃逸
        mCheckers.add(TaskStatusChecker(context, 14, R.string.uav_task_status_14))

        //相机离线
        mCheckers.add(ModuleOfflineChecker(context, 0x03))

        //喷洒系统离线
        mCheckers.add(ModuleOfflineChecker(context, 0x0b))

        //断电式离线
        mCheckers.add(ModuleOfflineChecker(context, 0x16))

        //轨迹规划告警
        mCheckers.add(TrackChecker(context))

        //静态避障数据不可用
        mCheckers.add(SonarChecker(context))

        //罗盘检查
        mCheckers.add(SelfCheckerStatusChecker(context))
    }

    override fun check(t: Uav) {
        for (checker in mCheckers) {
            checker.check(t)
        }
    }

    /**
     * The message is built once at construction from the module name; a module missing from
     * moduleManager never raises the problem, only one found with a non-zero status does.
     */
    private class ModuleOfflineChecker(private val context: Context, private val moduleType: Int) : UavChecker(Problem("UAV_PROBLEM_MODULE_OFFLINE_$moduleType", 1048579, Res.getModuleName(moduleType) + context.getString(R.string.main_module_offline))) {
        override fun onCheck(uav: Uav): Boolean {
            val module: ModuleInfo? = uav.moduleManager.find(moduleType)
            return module != null && module.status != 0
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    /**
     * Example with sensorState 10 (binary 1010): the mask-2 and mask-8 checkers match, while the
     * mask-1 checker does not.
     */
    private class SensorStateChecker(val context: Context, val flag: Long, val mask: Long, stringRes: Int) : UavChecker(Problem("UAV_PROBLEM_FC_SENSOR_$flag", 1048579, context.getString(stringRes))) {
        override fun onCheck(uav: Uav): Boolean {
            // Compares sensorState under mask with flag, so each bit is matched on its own;
            // when needOnTheAir is set, it is only raised while airborne.
            return (uav.fcData.sensorState and mask) == flag && (!needOnTheAir || uav.isOnTheAir())
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }

        /**
         * Defaults to true; only the calibration checker, built with setNeedOnTheAir_2(false), is
         * also raised on the ground.
         */
        var needOnTheAir = true

        /**
         * Returns this so the call can be chained inside mCheckers.add.
         */
        fun setNeedOnTheAir_2(needOnTheAir: Boolean): SensorStateChecker {
            this.needOnTheAir = needOnTheAir
            return this
        }
    }

    private class ErrorStateChecker(val context: Context, val state: Int, stringId: Int, val critical: Boolean = false) : UavChecker(Problem("UAV_PROBLEM_FC_ERROR_$state", 1048579, context.getString(stringId))) {
        override fun onCheck(uav: Uav): Boolean {
            // Exact match against one error code, so at most one ErrorStateChecker matches a given
            // flightError.
            return uav.fcData.flightError == state
        }

        /**
         * Here and in TaskStatusChecker, state inside this override is the transition parameter,
         * which shadows the constructor property holding the code.
         */
        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }


    private class TaskStatusChecker(val context: Context, val state: Long, resId: Int, private val critical: Boolean = false) : UavChecker(Problem("UAV_PROBLEM_FC_TASKSTATUS_$state", 1048579, context.getString(resId))) {
        override fun onCheck(uav: Uav): Boolean {
            // Both must hold: flightStatus at most 1 and the task status equal to the registered
            // value, e.g. status 12 with flightStatus 1 matches, while status 12 with flightStatus
            // 2 does not.
            return uav.fcData.flightStatus <= 1 && uav.taskData.status.toLong() == state
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    private class SelfCheckerStatusChecker(val context: Context) : UavChecker(Problem("FC_ERROR_SELFCHECKER_8", 1048579, context.getString(R.string.uav_fc_problem_check_compass))) {
        override fun onCheck(uav: Uav): Boolean {
            // All three must hold: task status other than 2, flightStatus at most 1, and
            // selfCheckStatus exactly 8.
            return uav.taskData.status != 2 && uav.fcData.flightStatus <= 1 && uav.fcData.selfCheckStatus == 8
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    /**
     * 电池电量过低
     */
    private class ErrorState8Checker(val context: Context) : Checker<Uav> {

        private var errorOccurTime = 0L

        /**
         * Previous readings. Each block below compares them with the current ones, so it acts only
         * on the call where a value changes; they are updated only after every block has run.
         */
        private var mLastError = 0
        private var mLastFlightStatus = 0
        private var mLastTaskStatus = 0

        /**
         * One Problem object is reused for every occurrence and removal; its state and message are
         * overwritten in place.
         */
        private val problem = Problem("FC_ERROR_8", 1048579)

        override fun check(uav: Uav) {
            val flightError: Int = uav.fcData.flightError
            val taskStatus: Int = uav.taskData.status
            val flightStatus: Int = uav.fcData.flightStatus

            // Example: last error 0 and now 8 while airborne raises the problem. On the ground the
            // edge passes unreported, since mLastError becomes 8 and this test stays false until
            // the error clears and returns.
            if (mLastError != 8 && flightError == 8) {
                if (uav.isOnTheAir()) {
                    val message = context.getString(R.string.fc_error_8)
                    problem.state = Problem.STATE_OCCUR
                    problem.message = message

                    uav.problemRepo.put(problem)

                    Warning()
                            .key("${uav.sn}_${problem.id}")
                            .groupId(uav.hashCode())
                            .message(problem.message!!)
                            .postAdd(context)

                    Alarm()
                            .message("${uav.name}${problem.message}")
                            .vibrate(1)
                            .post(context)
                }
            }

            //错误8恢复，移除告警
            if (mLastError == 8 && flightError != 8) {
                problem.state = Problem.STATE_AWAY
                // The message is switched to the resume text before removal and is reused by the
                // alarm below.
                problem.message = context.getString(R.string.fc_error_8_resume)
                uav.problemRepo.remove(problem)

                Warning()
                        .key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)

                // The recovery alarm is spoken only when flightStatus is above 1 and the new error
                // is exactly 1; any other recovery just clears the Warning.
                if (flightStatus > 1) {
                    if (flightError == 1) {
                        Alarm()
                                .message("${uav.name}${problem.message}")
                                .vibrate(1)
                                .post(context)
                    }
                }
            }

            /**
             * 出现状态9语音告警，条件是前面没出现过状态9
             */
            if (flightError == 8) {
                // Fires on the call where task status enters 9 while error 8 is active, unless
                // flightStatus is 4; the alarm uses its own string while the Warning reuses
                // problem.message.
                if (mLastTaskStatus != 9 && taskStatus == 9) {
                    if (flightStatus != 4) {
                        uav.problemRepo.put(problem)

                        Alarm()
                                .message("${uav.name}${context.getString(R.string.fc_error_8_s1)}")
                                .vibrate(1)
                                .post(context)

                        Warning()
                                .key("${uav.sn}_${problem.id}")
                                .groupId(uav.hashCode())
                                .message(problem.message!!)
                                .postAdd(context)

                        errorOccurTime = System.currentTimeMillis()
                    }
                }
            }

            /**
             * 任务状态变为4时，移除告警
             */
            if (flightError == 8) {
                // Entering task status 4 under error 8 clears the problem and its Warning even
                // though the error itself is still reported.
                if (mLastTaskStatus != 4 && taskStatus == 4) {
                    uav.problemRepo.remove(problem)

                    Warning()
                            .key("${uav.sn}_${problem.id}")
                            .groupId(uav.hashCode())
                            .postRemove(context)
                }
            }

            /**
             * 航线暂停语音告警
             */
            if (flightError == 8) {
                if (mLastTaskStatus != 6 && taskStatus == 6) {
                    // Unlike the other alarms here, this message has no Uav name prefix.
                    Alarm()
                            .message(context.getString(R.string.fc_error_8_s2))
                            .vibrate(1)
                            .post(context)
                }
            }

            mLastError = flightError
            mLastFlightStatus = flightStatus
            mLastTaskStatus = taskStatus
        }
    }

    private class TrackChecker(private val context: Context) : Checker<Uav> {
        private var mLastFlightStatus = 0
        private var mLastTrackIndex = -1
        override fun check(uav: Uav) {
            val state: Int = uav.fcData.flightStatus
            val statusExt: Int = uav.taskData.currentPoint
            // Edge on flightStatus entering 12; since mLastFlightStatus starts at 0, a first
            // reading of 12 also triggers it.
            if (mLastFlightStatus != 12 && state == 12) {
                //清空轨迹索引
                uav.taskData.trackIndex = -1
                Alarm()
                        .message("${uav.name}${context.getString(R.string.fc_alarm_track_out)}")
                        .vibrate(1)
                        .post(context)
            }
            mLastFlightStatus = state
        }
    }

    private class SonarChecker(private val context: Context) : Checker<Uav> {
        private var mSonarInvalid: Boolean = false
        private var mLast: Boolean = false
        private var mCounter: Int = 0

        override fun check(uav: Uav) {
            val fcData: FCData = uav.fcData
            val taskData = uav.taskData
            // Each call only stores the latest sonarUsed flag in mLast; nothing is posted from
            // here.
            mLast = fcData.sonarUsed
        }
    }

}
