/*
 * Base for route checks: check feeds it a Uav sample, and the pass flag stays false until setPass
 * changes it.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.model.uav.Uav

abstract class Checker {

    private var pass = false

    abstract fun check(uav: Uav)

    open fun isPass(): Boolean {
        return pass
    }

    fun setPass(pass: Boolean) {
        this.pass = pass
    }
}
