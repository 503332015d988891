/*
 * Tallies sampled checks and their passes, and passes only when isCompleted is set and no sample
 * has failed.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.model.uav.Uav

abstract class PeriodChecker : Checker() {
    private var mCheckCount = 0
    private var mPassCount = 0

    var isCompleted = false

    override fun check(uav: Uav) {
        mCheckCount += 1
        if (checkChange(uav))
            mPassCount += 1
    }

    abstract fun checkChange(uav: Uav): Boolean
    abstract val noPassMessage: String

    /**
     * Example: 5 checks with 4 passes leave 1 failure, so this returns false; with no checks and
     * isCompleted true, it returns true.
     */
    override fun isPass(): Boolean {
        return mCheckCount - mPassCount < 1 && isCompleted
    }
}
