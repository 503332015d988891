/*
 * Carries the UAV and route for a take-picture request.
 */
package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav

class TakePictureEvent(val uav: Uav, val route: Route)
