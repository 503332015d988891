package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav

/**
 * Carries the UAV and route needed to initialize a multi-camera setup.
 */
class MultiCameraInitEvent(val uav: Uav, val route: Route)
