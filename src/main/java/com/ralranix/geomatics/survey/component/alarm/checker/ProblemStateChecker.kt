/*
 * Turns a series of boolean check results into Problem states. Two true results in a row raise
 * STATE_OCCUR, a further true gives STATE_PERSISTS, the first false after that gives STATE_AWAY,
 * and false after false gives STATE_NONE. Subclasses supply onCheck. check calls onStateChanged
 * only when problem.state has changed during the call, then calls onChecked every time.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

import com.ralranix.geomatics.survey.component.alarm.model.Problem

import timber.log.Timber

abstract class ProblemStateChecker<T>(val problem: Problem) : Checker<T> {

    /**
     * check is the latest onCheck result; lastCheck is the last result accepted into state, which
     * stays false while a rise is still being counted.
     */
    private var check: Boolean = false
    private var lastCheck: Boolean = false

    private var lastState: Int = 0

    /**
     * With a threshold of 2, a single true between falses never raises the problem: the first true
     * sets occurTime to 1 and the next false resets it.
     */
    private var occurEventThreshold: Int = 2  //连续达到这个次数才发起告警
    private var occurTime: Int = 0


    abstract fun onCheck(t: T): Boolean

    override fun check(t: T) {
        check = onCheck(t)
        // Snapshot of the state before this step, compared below to decide whether onStateChanged
        // fires.
        lastState = problem.state

        when {
            !isLastCheck() && !isCheck() -> {   //检测结果从false->false，还是false
                problem.state = Problem.STATE_NONE
                occurTime = 0
                lastCheck = check

            }
            !isLastCheck() && isCheck() -> {    //检测结果从false->true
                // Below the threshold neither the state nor lastCheck changes, so the next true
                // lands in this branch again and keeps counting.
                if (++occurTime >= occurEventThreshold) {
                    problem.state = Problem.STATE_OCCUR
                    occurTime = 0
                    lastCheck = check
                }

            }
            isLastCheck() && isCheck() -> {  //检测结果从true->true，还是true
                problem.state = Problem.STATE_PERSISTS
                occurTime = 0
                lastCheck = check

            }
            // AWAY lasts one step: lastCheck becomes false, so the next false moves the problem to
            // STATE_NONE and fires onStateChanged again.
            isLastCheck() && !isCheck() -> {     //检测结果从true->false
                problem.state = Problem.STATE_AWAY
                occurTime = 0
                lastCheck = check
            }
        }

        if (lastState != problem.state) {
            Timber.d("state changed: ${problem.id}, state=${problem.state}")
            onStateChanged(t, problem, problem.state)
        }

        // Runs on every check, after any state-change callback, so subclasses can act on ongoing
        // states.
        onChecked(t, problem)
    }

    private fun isCheck(): Boolean {
        return check
    }

    private fun isLastCheck(): Boolean {
        return lastCheck
    }

    open fun onChecked(t: T, problem: Problem) {}

    open fun onStateChanged(t: T, problem: Problem, state: Int) {}
}
