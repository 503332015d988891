/*
 * Overlay contract for one Uav, with separate click and long-click listeners. It has switches for
 * showing target, home and take-off, and setTarget takes latitude and longitude.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.survey.map.OnOverlayClickListener
import com.ralranix.geomatics.survey.map.OnOverlayLongClickListener
import com.ralranix.geomatics.survey.model.uav.Uav

interface IUavOverlay : IMapOverlay {

    var uav: Uav

    fun setOnOverlayClickListener(listener: OnOverlayClickListener)

    fun setOnOverlayLongClickListener(listener: OnOverlayLongClickListener)

    fun setShowTarget(showTarget: Boolean)

    fun setTarget(lat: Double, lng: Double)

    fun setShowHome(showHome: Boolean)

    fun setShowTakeOff(showTakeOff: Boolean)
}
