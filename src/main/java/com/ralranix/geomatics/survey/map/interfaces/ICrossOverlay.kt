/*
 * Joins IMapOverlay and IMapForegroundOverlay into one type without adding members.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface ICrossOverlay : IMapOverlay, IMapForegroundOverlay {
}
