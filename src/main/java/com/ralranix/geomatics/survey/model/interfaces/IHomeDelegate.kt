/*
 * Provides access to a map, a mutable map from each Uav to its overlay group, and a camera
 * manager. Only the camera manager is non-nullable.
 */
package com.ralranix.geomatics.survey.model.interfaces

import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.survey.map.MapCameraManager
import com.ralranix.geomatics.survey.map.overlay.UavMapOverlayGroup
import com.ralranix.geomatics.survey.model.uav.Uav

interface IHomeDelegate {
    fun getMap(): IMap?
    fun getUavMapOverlays(): MutableMap<Uav, UavMapOverlayGroup>?
    fun getCameraTool(): MapCameraManager
}
