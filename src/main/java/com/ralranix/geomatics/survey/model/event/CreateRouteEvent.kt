/*
 * Carries the land and UAV for which a flight route should be created.
 */
package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.survey.model.uav.Uav

class CreateRouteEvent(
        val land: Land,
        val uav: Uav)
