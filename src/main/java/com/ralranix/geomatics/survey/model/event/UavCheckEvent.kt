/*
 * Carries the UAV on which a check should be run.
 */
package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.survey.model.uav.Uav

class UavCheckEvent(val uav: Uav)
