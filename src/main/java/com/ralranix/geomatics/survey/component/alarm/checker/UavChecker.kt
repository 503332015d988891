/*
 * Adapts ProblemStateChecker to Uav: checks run only while the Uav is online, each state change is
 * stored in its problemRepo, and a four-argument onStateChanged posts a standard Warning and
 * Alarm.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import android.content.Context

import com.ralranix.geomatics.survey.component.alarm.model.Alarm
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.component.alarm.warningboard.Warning
import com.ralranix.geomatics.survey.model.uav.Uav

abstract class UavChecker(problem: Problem) : ProblemStateChecker<Uav>(problem) {

    /**
     * While the Uav is offline the step is skipped entirely, so counters and state stay frozen
     * until checks resume.
     */
    override fun check(t: Uav) {
        if (t.isOnline()) {
            super.check(t)
        }
    }

    /**
     * Every shown subclass calls this first, so the repo holds the new state before any Warning or
     * Alarm is posted.
     */
    override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
        problem.let {
            uav.problemRepo.put(it)
        }
    }

    /**
     * The add and the removal build the same sn_id key, so AWAY clears the warning that OCCUR
     * added; PERSISTS and NONE post nothing, and problem.message must be non-null on OCCUR.
     */
    fun onStateChanged(uav: Uav, problem: Problem, state: Int, context: Context) {
        if (state == Problem.STATE_OCCUR) {
            Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode())
                .message(problem.message!!)
                .postAdd(context)
            Alarm().message(uav.name + problem.message)
                .vibrate(1)
                .post(context)
        }
        if (state == Problem.STATE_AWAY) {
            Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode()).postRemove(context)
        }
    }
}
