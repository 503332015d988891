/*
 * A Checker whose check ignores the given Uav and does nothing.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.model.uav.Uav

class UserChecker: Checker() {

    override fun check(uav: Uav) {
    }
}
