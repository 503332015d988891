/*
 * Watches the power system of a Uav. init builds the checkers for each of the four motor units
 * numbered 1 to 4: six MotorStatusCheckers for status codes 2 to 7 and one ESCChecker for
 * temperature, 28 checkers in all. check runs them in that order. Each one debounces through
 * ProblemStateChecker and raises a vibrating Alarm once its problem reaches STATE_PERSISTS.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.Context

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class PowerDetector(context: Context) : Checker<Uav> {

    private val mCheckers = ArrayList<Checker<Uav>>()

    init {
        // i runs from 0 to 3, so the units are numbered 1 to 4 and each problem id and message
        // carries that number, e.g. i = 2 gives M3.
        for (i in 0..3) {
            with(mCheckers) {
                add(MotorStatusChecker(context, i + 1, 2, R.string.power_status_2))
                add(MotorStatusChecker(context, i + 1, 3, R.string.power_status_3))
                add(MotorStatusChecker(context, i + 1, 4, R.string.power_status_4))
                add(MotorStatusChecker(context, i + 1, 5, R.string.power_status_5))
                add(MotorStatusChecker(context, i + 1, 6, R.string.power_status_6))
                add(MotorStatusChecker(context, i + 1, 7, R.string.power_status_7))
                add(ESCChecker(context, i + 1))
            }
        }
    }

    override fun check(uav: Uav) {
        mCheckers.forEach {
            it.check(uav)
        }
    }

    private class MotorStatusChecker(
        private val context: Context,
        private val unitIndex: Int,
        private val status: Int,
        strResId: Int
    ) : UavChecker(
        Problem(
            "UAV_PROBLEM_POWER_M${unitIndex}_STATUS_${status}",
            1048581,
            "M${unitIndex}${context.getString(strResId)}"
        )
    ) {


        override fun onCheck(uav: Uav): Boolean {
            // Guards against a status array with fewer entries than units, e.g. with two entries,
            // unit 3 would read index 2, so it returns false instead of throwing.
            if (unitIndex - 1 >= uav.powerSystemData.status.size) {
                return false
            }
            // Matches one exact status code, so a unit can trip at most one of its six
            // MotorStatusCheckers per check.
            return (0 <= unitIndex - 1 && uav.powerSystemData.status[unitIndex - 1].toInt() == status)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            // The alarm fires on entering STATE_PERSISTS, once per episode: with three true checks
            // in a row, the second gives OCCUR and the third gives PERSISTS and this alarm;
            // nothing fires on OCCUR or AWAY.
            if (state == Problem.STATE_PERSISTS) {
                Alarm().message("${uav.name!!}${problem.message!!}")
                    .vibrate(1).post(context)
            }
        }
    }

    private class ESCChecker(
        private val context: Context,
        private val unitIndex: Int,
    ) : UavChecker(
        Problem(
            "UAV_PROBLEM_POWER_M${unitIndex}_TEMP_WARNING",
            1048581,
            Res.getString(R.string.power_checker_motor_temperature)
        )
    ) {

        /**
         * WARNING_TEMP is mutable and shared by all ESCChecker instances, so changing it moves the
         * threshold for all four units at once.
         */
        companion object {
            var WARNING_TEMP = 90
        }

        override fun onCheck(uav: Uav): Boolean {
            if (unitIndex - 1 < 0 || unitIndex - 1 >= uav.powerSystemData.status.size) {
                return false
            }
            // Either temperature above the threshold raises the problem; the comparison is strict,
            // so 90 does not count and 91 does.
            return uav.powerSystemData.cpuTemp[unitIndex - 1] > WARNING_TEMP ||
                    uav.powerSystemData.mosBoardTemp[unitIndex - 1] > WARNING_TEMP
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            if (state == Problem.STATE_PERSISTS) {
                // When message is null the alarm is skipped rather than failing.
                problem.message?.let {
                    Alarm().message(uav.name + it)
                        .vibrate(1).post(context)
                }
            }
        }
    }

}
