/*
 * Battery checks for a Uav, run as a list of sub-checkers on each check call. All entries but the
 * last compare masked bits of batteryData.status with a flag; the last divides a PCB temperature
 * reading by ten and compares it with 75. Each wraps a Problem whose state comes back through
 * onChecked and onStateChanged. On state changes the status checkers add or remove a board
 * Warning, keyed by serial number and problem id and grouped by the Uav's hashCode, and post a
 * vibrating Alarm. A separate pull-out checker follows its own state holder.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.Context
import androidx.annotation.StringRes
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.component.alarm.model.LastCache
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.component.alarm.model.StatefulInspector
import com.ralranix.geomatics.survey.component.alarm.warningboard.Warning
import com.ralranix.geomatics.survey.model.uav.Uav

/**
 * 电池检查
 */
class BatteryChecker constructor(context: Context) : Checker<Uav> {

    /**
     * check() runs the sub-checkers in insertion order; the list is filled once in init and not
     * changed afterwards.
     */
    private val mCheckers = ArrayList<Checker<Uav>>()

    init {
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x01,
                0x01,
                R.string.battery_status_0001
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x02,
                0x02,
                R.string.battery_status_0002
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x04,
                0x04,
                R.string.battery_status_0004
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x08,
                0x08,
                R.string.battery_status_0008
            )
        )
        // Flags sharing mask 0x30 form one group: status and 0x30 has a single value, so at most
        // one of 0x10, 0x20 and 0x30 matches. For example, status 0x13 gives 0x10 and matches only
        // here, while 0x33 gives 0x30 and matches only the 0x30 entry.
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x10,
                0x30,
                R.string.battery_status_0010
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x20,
                0x30,
                R.string.battery_status_0020
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x30,
                0x30,
                R.string.battery_status_0030
            )
        )
        // The same grouping applies to mask 0xc0: one of 0x40, 0x80 and 0xc0 matches when either
        // bit is set, and none matches when both bits are clear.
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x40,
                0xc0,
                R.string.battery_status_0040
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x80,
                0xc0,
                R.string.battery_status_0080
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0xc0,
                0xc0,
                R.string.battery_status_00C0
            )
        )
        // From here each flag is its own mask, so the entry matches whenever that single bit is
        // set, whatever the other bits are.
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x200,
                0x200,
                R.string.battery_status_0200
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x400,
                0x400,
                R.string.battery_status_0400
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x800,
                0x800,
                R.string.battery_status_0800
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x4000,
                0x4000,
                R.string.battery_status_4000
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x10000,
                0x10000,
                R.string.battery_status_10000
            )
        )
        mCheckers.add(
            BatteryStatusChecker(
                context,
                0x20000,
                0x20000,
                R.string.battery_status_20000
            )
        )

        // The temperature check is added last, so it runs after every status entry.
        mCheckers.add(PCBTempChecker(context))
    }

    override fun check(uav: Uav) {
        mCheckers.forEach { it.check(uav) }
    }

    private inner class PCBTempChecker(val context: Context) : UavChecker(
        Problem(
            "UAV_PROBLEM_BATTERY_STATUS_PCB_TEMP",
            1048577,
            context.getString(R.string.surveymain_battery_pcb_temp_over_75)
        )
    ) {

        override fun onCheck(uav: Uav): Boolean {
            // The raw value is in tenths: 760 gives 76.0 and reports the problem, while 750 gives
            // exactly 75.0 and does not.
            return uav.batteryData.temperature[2] / 10f > 75
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            // After the base handling, the four-argument overload from UavChecker receives the
            // context; this class posts no Warning or Alarm itself.
            onStateChanged(uav, problem, state, context)
        }

    }

    /**
     * Each instance watches one status bit pattern. The problem id embeds the flag in decimal,
     * e.g. 0x10 becomes UAV_PROBLEM_BATTERY_STATUS_16, so ids stay distinct across entries. The
     * message is the battery module name followed by the status text.
     */
    private inner class BatteryStatusChecker(
        private val context: Context,
        private val flag: Long,
        private val mask: Long,
        @StringRes stringRes: Int,
        private val repeatAlarm: Boolean = false
    ) :
        UavChecker(
            Problem(
                "UAV_PROBLEM_BATTERY_STATUS_$flag",
                1048577,
                "${context.getString(R.string.module_name_battery)}${context.getString(
                    stringRes
                )}"
            )
        ) {

        /**
         * Kotlin applies the infix and before ==, so this reads (status and mask) == flag.
         */
        override fun onCheck(uav: Uav) = uav.batteryData.status and mask == flag

        private var lastAlarmTime = 0L
        /**
         * Minimum gap in milliseconds between repeated alarms, i.e. 15 seconds.
         */
        private val INTERVAL = 15 * 1000L

        override fun onChecked(uav: Uav, problem: Problem) {
            // Repeats happen only with repeatAlarm set and the problem still persisting. An alarm
            // posted at t=0 is repeated no earlier than just over 15000 ms later, because the gap
            // must exceed INTERVAL.
            if (repeatAlarm && problem.state == Problem.STATE_PERSISTS && System.currentTimeMillis() - lastAlarmTime > INTERVAL) {
                Alarm().message("${uav.name!!}${problem.message!!}").vibrate(1).post(context)
                lastAlarmTime = System.currentTimeMillis()
            }
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == Problem.STATE_OCCUR) {
                // The same key is rebuilt on STATE_AWAY, so the removal finds this entry.
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)

                Alarm().message("${uav.name!!}${problem.message!!}").vibrate(1).post(context)
            }

            if (state == Problem.STATE_AWAY) {
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                    .postRemove(context)
            }

        }

    }

    /**
     * 电池拔出检测
     */
    private inner class BatteryPullOutChecker(private val context: Context) : Checker<Uav> {

        /**
         * 状态检测
         * state == 1: 电池已拔出
         */
        private val stateHandle = StatefulInspector()

        /**
         * Holds the battery type between calls; it is updated at the end of check, after the
         * condition has been evaluated.
         */
        private val batteryType = LastCache(0)

        override fun check(uav: Uav) {

            // order is true only when flightStatus is 1, the cached battery type is 1 and no
            // battery is installed.
            val order =
                uav.fcData.flightStatus == 1 && batteryType.last == 1 && !uav.isBatteryInstalled()

            // Warnings and alarms are posted only when setAndCheckChanged returns true, and the
            // branches below then act on the resulting state.
            if (stateHandle.setAndCheckChanged(order)) {
                //空中电池拔出
                if (stateHandle.state == StatefulInspector.STATE_ARISE) {
                    val string1 = context.getString(R.string.battery_pull_out)
                    Warning().key("${uav.sn}_BATTERY_OUT").groupId(uav.hashCode())
                        .message(string1)
                        .postAdd(context)

                    Alarm().message("${uav.name!!}$string1").vibrate(2).post(context)
                }

                // The removal uses the same key as the add above.
                if (stateHandle.state == StatefulInspector.STATE_RETIRE) {
                    //恢复正常.
                    Warning().key("${uav.sn}_BATTERY_OUT").groupId(uav.hashCode())
                        .postRemove(context)
                }

            }

            // The type is updated only after the condition has been evaluated, so the condition
            // reads what an earlier call stored rather than this call's reading.
            batteryType.set(uav.batteryData.batteryType)

        }

    }
}
