/*
 * Plain holder that pairs a Uav with a Route for event delivery.
 */
package com.ralranix.geomatics.survey.component.flight

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav

class MultiCameraInitFailedEvent(val uav :Uav,val route: Route)
