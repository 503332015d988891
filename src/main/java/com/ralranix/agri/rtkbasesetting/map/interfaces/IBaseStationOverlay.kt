/*
 * Overlay delegate holding one station record: a position, an Int icon defaulting to 0 and an
 * optional name.
 */
package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IBaseStationOverlay :IOverlayDelegate{
   var data:Data

    class Data{
        var position: ILatLng = LatLng()
        var icon:Int=0
        var name:String?=null
    }

}
