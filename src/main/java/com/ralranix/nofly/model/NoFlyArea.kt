package com.ralranix.nofly.model

import com.dorravia.support.geo.LatLng

/**
 * One no-fly area, as the server and the bundled raw file send it and as the area table stores
 * it: a circle (centre [lat]/[lng] and [radius] in metres) or a polygon ([points], with
 * [lat]/[lng] as its label position).
 */
class NoFlyArea {

    companion object {
        /** 圆形禁飞区 */
        const val TYPE_CIRCLE = 1

        /** 多边形禁飞区 */
        const val TYPE_POLYGON = 2
    }

    /** 禁飞区id */
    var id: Long = 0

    /** 类型 [TYPE_CIRCLE] or [TYPE_POLYGON] */
    var type: Int = 0

    /** 中心纬度 */
    var lat: Double = 0.0

    /** 中心经度 */
    var lng: Double = 0.0

    /** 半径，单位米（圆形） */
    var radius: Double = 0.0

    /** 多边形顶点（多边形），JSON form [{"lat":..,"lng":..}, ...] */
    var points: List<LatLng>? = null

    /** 数据版本 */
    var version: Long = 0

    /** Set by a query when the current user's whitelist covers this area; never stored. */
    @Transient
    var isWhite: Boolean = false
}
