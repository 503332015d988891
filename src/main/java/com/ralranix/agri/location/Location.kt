/*
 * Mutable holder for one fix, filled by LocationManager. The ILatLngAlt accessors read and write
 * lat, lng and alt directly, and toString prints every field.
 */
package com.ralranix.agri.location

import com.dorravia.support.geo.ILatLngAlt

/**
 * Fields default to zero or null, except gpsAccuracyStatus, which starts at -1. A Location that
 * was never filled therefore reads as 0,0 with status -1.
 */
class Location: ILatLngAlt {
    //纬度
     var lat= 0.0
    //经度
    var lng=0.0
    //海拔高度
    var alt=0.0
    //精度
    var accuracy=0f
    //城市
    var city:String?=null
    //定位类型
    var locationType=0
    //GPS状态
    var gpsAccuracyStatus=-1
    //时间
    var time=0L
    //卫星数量
    var satellites=0
    //速度
    var speed=0f
    //方向
     var bearing=0f


    override fun getAltitude(): Double {
        return alt
    }

    override fun setAltitude(altitude: Double) {
        alt=altitude
    }


    override fun setLatitude(latitude: Double) {
        lat=latitude
    }

    override fun getLatitude(): Double {
        return lat
    }

    override fun getLongitude(): Double {
        return lng
    }

    override fun setLongitude(longitude: Double) {
        lng=longitude
    }

    override fun toString(): String {
        return "Location(lat=$lat, lng=$lng, alt=$alt, accuracy=$accuracy, city=$city, locationType=$locationType, gpsAccuracyStatus=$gpsAccuracyStatus, time=$time, satellites=$satellites, speed=$speed, bearing=$bearing)"
    }

}
