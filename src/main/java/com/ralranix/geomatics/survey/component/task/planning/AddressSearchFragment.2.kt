package com.ralranix.geomatics.survey.component.task.planning

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.dorravia.support.geo.LatLng as XLatLng

// Approximates the reverse conversion by applying the GPS offset once and mirroring it back
internal fun gpsCoordinateConvert(baiduP: LatLng): XLatLng {
    val converter = CoordinateConverter()
    converter.from(CoordinateConverter.CoordType.GPS)
    converter.coord(baiduP)
    val desLatLng = converter.convert()
    // Converting from GPS shifts the point by some offset d; subtracting that forward shift
    // instead of adding it gives an approximate inverse, e.g. 2*30.0 - 30.003 = 29.997.
    val latitude = baiduP.latitude * 2 - desLatLng.latitude
    val longitude = baiduP.longitude * 2 - desLatLng.longitude
    return XLatLng(latitude, longitude)
}
