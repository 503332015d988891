package com.ralranix.geomatics.repository.model.route

import com.dorravia.support.geo.LatLng

/**
 * 返航参数
 */
interface IGoHomeOption {

    //序列号
    var index: Int
    //作业名称
    var homeName: String?
    //返航点(经纬度)
    var homePoint: LatLng
    //返航高度
    var height: Double
    //返航速度
    var speed: Double
    //是否开启声呐
    var isSonarEnabled: Boolean

}
