/*
 * A contract for showing, hiding and refreshing a no-fly map layer.
 */
package com.ralranix.agri.map.osmdroid.widget

/*
* 禁飞区地图图层：控制显示与刷新
* */
interface INoFlyMapLayerHelper {
    fun setVisible(visible: Boolean)

    fun update()
}
