/*
 * Callback given the lands for one click, entries possibly null; it returns a Boolean.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.geomatics.repository.model.land.Land

/**
 * Purpose：地图点击地块回调事件
 * @see Land
 * **/
interface OnLandsClickListener {
        
    fun onLandsLClick(lands: List<Land?>):Boolean
    
}
