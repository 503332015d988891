package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav

/**
 * Carries the UAV and route for a multi-camera photo request.
 */
class MultiCameraTakePhotoEvent(val uav: Uav, val route: Route)
