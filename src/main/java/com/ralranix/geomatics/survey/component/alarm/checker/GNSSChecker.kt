/*
 * Groups the GNSS and RTK alarm checks for a Uav into one Checker. check passes the same Uav to
 * each sub-checker in the order init added them. Each sub-checker extends UavChecker, so it runs
 * only while the Uav is online and keeps its own debounce state. On a state change it records its
 * Problem in the Uav's problemRepo, then posts or removes a Warning keyed by serial number and
 * problem id and posts an Alarm. The seven RTKStationChecker instances share one class and differ
 * only in the netRTKStatus code they match and the message they show.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.Context

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.component.alarm.warningboard.Warning
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.UavStatusUtil

class GNSSChecker(context: Context) : Checker<Uav> {

    /**
     * Holds the sub-checkers, each with its own counters, so one call to check advances every one
     * of them by one step.
     */
    private val mCheckers = ArrayList<Checker<Uav>>()

    init {
        with(mCheckers) {
            add(SatelliteChecker(context))
            add(RTKModeChecker2(context))
            add(RTKTimeoutChecker(context))
            // Each station code gets its own checker and problem id, e.g. flag 804 gives id
            // GNSS_RTK_STATION804; since netRTKStatus holds a single value, at most one of these
            // checkers reports true per check.
            add(RTKStationChecker(context, 800, R.string.gnss_net_status_800))
            add(RTKStationChecker(context, 801, R.string.gnss_net_status_801))
            add(RTKStationChecker(context, 802, R.string.gnss_net_status_802))
            add(RTKStationChecker(context, 804, R.string.gnss_net_status_804))
            add(RTKStationChecker(context, 805, R.string.gnss_net_status_805))
            add(RTKStationChecker(context, 806, R.string.gnss_net_status_806))
            add(RTKStationChecker(context, 807, R.string.gnss_net_status_807))
        }
    }

    override fun check(t: Uav) {
        mCheckers.forEach {
            it.check(t)
        }
    }

    // fixMode 为 6 且云端 RTCM 未连接时，按当前基站 ID 重新连接
    private fun checkRTCM(uav: Uav) {

        // Any exception from the RTK data or the cloud manager is caught and discarded, so the
        // call then has no effect.
        try {
            if(uav.fcData.fixMode == 6){
                if(!uav.cloudRTCMManger.isConnected()){
                    // stationId is converted to Long to match mXCloudStationId and is written
                    // before restartXRTCM is called.
                    uav.cloudRTCMManger.mXCloudStationId = uav.rtkData.stationId.toLong()
                    uav.cloudRTCMManger.restartXRTCM()
                }
            }

        }catch (e : Exception){

        }

    }



    /**
     * 星数不足
     */
    private class SatelliteChecker(private val context: Context) :
        UavChecker(Problem("UAV_PROBLEM_GNSS_LACK_OF_SATELLITES", 1048578)) {

        private val repeatAlarm: Boolean = true
        private val INTERVAL: Long = 15 * 1000
        private var lastAlarmTime: Long = 0

        /**
         * The satellite test is delegated to UavStatusUtil; the result then goes through the
         * two-true debounce in ProblemStateChecker.
         */
        override fun onCheck(uav: Uav): Boolean {
            return UavStatusUtil.isLackOfSatellites(uav)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            // The message is set only here, and STATE_AWAY can follow only a confirmed
            // STATE_OCCUR, so the !! uses on the AWAY path see the text set here.
            if (state == Problem.STATE_OCCUR) {
                problem.message = Res.getString(R.string.gnss_status_0001)
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)
                Alarm().message("${uav.name!!}${problem.message!!}")
                    .vibrate(1)
                    .post(context)
            }
            // Removal uses the same sn_id key as the add above, so it clears this Uav's entry for
            // this problem; the alarm repeats the occurrence text.
            if (state == Problem.STATE_AWAY) {
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode()).postRemove(context)
                Alarm().message("${uav.name!!}${problem.message!!}").post(context)
            }
        }
    }


    /**
     * Unlike its siblings this is an inner class, and its message is fixed at construction, so it
     * can rely on UavChecker's shared four-argument onStateChanged instead of building its own
     * Warning.
     */
    private inner class RTKModeChecker2(val context: Context) :
        UavChecker(
            Problem(
                "UAV_PROBLEM_GNSS_OUT_OF_RTK",
                1048578,
                context.getString(R.string.gnss_status_0002)
            )
        ) {

        /**
         * True whenever fcData.rtkCheck.isRtk is false; two such checks in a row raise
         * STATE_OCCUR.
         */
        override fun onCheck(uav: Uav): Boolean {
            return !uav.fcData.rtkCheck.isRtk
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            // super stores the new state in problemRepo first; the four-argument overload then
            // posts the Warning and Alarm on OCCUR and removes the Warning on AWAY.
            onStateChanged(uav, problem, state, context)
        }
    }

    /**
     * 非 RTK 模式
     */
    private class RTKModeChecker(private val context: Context) :
        UavChecker(Problem("UAV_PROBLEM_GNSS_OUT_OF_RTK", 1048578)) {

        override fun onCheck(uav: Uav): Boolean {
            return !UavStatusUtil.isRtkMode(uav)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == Problem.STATE_OCCUR) {
                problem.message = Res.getString(R.string.gnss_status_0002)
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)
                Alarm().message("${uav.name!!}${problem.message!!}")
                    .vibrate(1)
                    .post(context)
            }
            // Unlike the occurrence branch, this sets a separate resume text before the alarm, so
            // problem.message keeps that text until the next STATE_OCCUR replaces it.
            if (state == Problem.STATE_AWAY) {
                problem.message = Res.getString(R.string.gnss_status_0002_resume)
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                    .postRemove(context)
                Alarm().message("${uav.name!!}${problem.message!!}").post(context)
            }
        }
    }

    /*
    * RTK信号超时
    * */
    private class RTKTimeoutChecker(private val context: Context) :
        UavChecker(Problem("UAV_GNSS_RTK_TIMEOUT", 1048578)) {

        private val repeatAlarm: Boolean = true
        private val INTERVAL: Long = 15 * 1000
        private var lastAlarmTime: Long = 0

        override fun onCheck(uav: Uav): Boolean {
            // Both conditions are required, and rtkDiffAge must exceed 15 strictly, so 15 does not
            // count and 16 does; a fixMode other than 6 clears the problem whatever the age.
            return (uav.fcData.fixMode == 6) && (uav.fcData.rtkDiffAge > 15)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == Problem.STATE_OCCUR) {
                problem.message = Res.getString(R.string.gnss_status_0003)
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)
                Alarm().message("${uav.name!!}${problem.message!!}")
                    .vibrate(1)
                    .post(context)
            }
            if (state == Problem.STATE_AWAY) {
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode()).postRemove(context)
                Alarm().message("${uav.name!!}${problem.message!!}").post(context)
            }
        }
    }

    /*
    * RTK基站异常
    * */
    private class RTKStationChecker(
        private val context: Context,
        private val flag: Long,
        strResId: Int,
    ) : UavChecker(
        Problem(
            "GNSS_RTK_STATION${flag}",
            1048578,
            context.getString(strResId)
        )
    ) {

        /**
         * INTERVAL is in milliseconds, because it is compared with differences of
         * System.currentTimeMillis.
         */
        private var repeatAlarm: Boolean = false
        private val INTERVAL: Long = 15 * 1000
        private var lastAlarmTime: Long = 0

        override fun onCheck(uav: Uav): Boolean {
            // netRTKStatus is widened to Long for the comparison with flag, e.g. status 805
            // matches only the checker built with flag 805.
            return uav.rtkData.netRTKStatus.toLong() == flag;
        }

        override fun onChecked(uav: Uav, problem: Problem) {
            // Called after every check. When repeatAlarm is true and the problem is in
            // STATE_PERSISTS, an alarm fires once more than INTERVAL has passed since the last
            // one: with the last alarm at 0, a check at 15000 gives none and one at 15001 gives
            // one. lastAlarmTime starts at 0, so the first persisting check alarms at once.
            if (repeatAlarm && problem.state == Problem.STATE_PERSISTS) {
                if (System.currentTimeMillis() - lastAlarmTime > INTERVAL) {
                    Alarm().message(uav.name!! + problem.message!!)
                        .vibrate(1)
                        .post(context)
                    lastAlarmTime = System.currentTimeMillis()
                }
            }
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }
}
