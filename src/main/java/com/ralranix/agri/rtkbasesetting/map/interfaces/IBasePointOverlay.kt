package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IBasePointOverlay : IOverlayDelegate {
    fun setList(list: List<BasePoint>)
    /**
     * May return null when no list has been set.
     */
    fun getList(): List<BasePoint>?

    class BasePoint {
        var name: String? = null
        // Defaults to 0.0 until assigned.
        var radius = 0.0
        var position: ILatLng = LatLng()
    }
}
