/*
 * Carries the UAV that was just selected by the user.
 */
package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.survey.model.uav.Uav

class UavSelectedEvent(
        val uav: Uav)
