/*
 * Marker interface over IMapOverlay that declares no members of its own.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IRoadTileOverlay:IMapOverlay{
}
