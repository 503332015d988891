/*
 * Declares a map overlay that shows a list of lands in preview, can turn that preview on or off,
 * highlights lands picked by integer index and reports land clicks.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.repository.model.land.Land

interface IMultiLandPreviewOverlay:IMapOverlay {


    fun  setPreviewEnabled( preview:Boolean)

    /**
     * 设置地图数据
     */
    fun setLands(lands: List<Land>?)

    /**
     * 设置需要高亮的地块
     */
    fun setSelectedIndexes(indexes: List<Int>?)

    /**
     * 地块点击事件监听
     */
    fun setOnLandsClickListener(listener:OnLandsClickListener)
}
