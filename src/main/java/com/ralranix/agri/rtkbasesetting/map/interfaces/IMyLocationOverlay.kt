package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate
import com.dorravia.support.geo.ILatLng

interface IMyLocationOverlay :IOverlayDelegate{
   fun setPosition(latLng:ILatLng)
   /**
    * Returns a non-null position, so implementations need a default before any setPosition.
    */
   fun getPosition():ILatLng
}
