/*
 * Overlay exposing measurement data and a map projection that may be null.
 */
package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.tool.MeasureData

interface IMeasureOverlay :IMapOverlay {
    var projection:IMapProjection?
    var data:MeasureData
}
