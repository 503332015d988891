/*
 * Callbacks for a UAV selector: loaded list, chosen UAV, drag permission.
 */
package com.ralranix.geomatics.survey.component.flight

import com.ralranix.geomatics.survey.model.uav.Uav

interface OnUavSelectorListener {
    fun onUavLoaded(uav: List<Uav>)
    fun onSelectUav(uav: Uav)
    fun canDragUav(uav: Uav): Boolean
}
