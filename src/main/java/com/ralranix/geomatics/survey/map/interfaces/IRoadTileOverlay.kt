/*
 * Declares no members beyond IMapOverlay, so it serves only as a type.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IRoadTileOverlay: IMapOverlay {

}
