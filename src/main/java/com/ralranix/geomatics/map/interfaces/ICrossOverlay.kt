/*
 * Marks an overlay as both a map overlay and a foreground overlay.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface ICrossOverlay:IMapOverlay, IMapForegroundOverlay {
}
