/*
 * Base for route map drawings that share one lazily created RouteDrawUtil. It holds take-off and
 * home coordinates that are updated in place. Both start at (0.0, 0.0), which RouteDrawUtil treats
 * as unset, so nothing is drawn until a setter supplies a real position.
 */
package com.ralranix.geomatics.survey.map.utils

import com.dorravia.support.geo.LatLng

import timber.log.Timber

abstract class RouteDrawing : MapDrawing(){
    companion object{
        val drawUtil:RouteDrawUtil by lazy { RouteDrawUtil() }
    }
    val takeOffPoint = LatLng(0.0,0.0)
    val homePoint = LatLng(0.0,0.0)

    fun setTakeOffPoint(lat: Double, lng: Double){
        takeOffPoint.latitude = lat
        takeOffPoint.longitude = lng
    }

    fun setHomePoint(lat: Double, lng: Double){
        homePoint.setLatitude(lat)
        homePoint.setLongitude(lng)
        Timber.d("setStepIndex home point: $homePoint")
    }
}
