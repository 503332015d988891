package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate
import com.dorravia.support.geo.ILatLng

interface IMyLocationOverlay :IOverlayDelegate{
   /**
    * Non-null, so implementations need a default before any position is set.
    */
   var position:ILatLng
}
