/*
 * Declares the measuring and label contract of a map tool's geometry. compute refreshes the stored
 * results through the two compute methods, and the format methods turn those metre and
 * square-metre values into label text.
 */
package com.ralranix.agri.map.osmdroid.tool

import com.dorravia.support.geo.ILatLng

/**
 * Geometry data drawn by a map tool: it measures itself and formats the results for labels.
 */
interface IMapData {

    /** Recomputes the stored measurements from the current points. */
    fun compute()

    /** Area of the polygon through [points], in square metres. */
    fun computeAreaSize(points: List<ILatLng>): Double

    /** Length of the line through [points], in metres. */
    fun computeDistance(points: List<ILatLng>): Double

    fun formatAreaSize(areaSize: Double): String

    fun formatDistance(distance: Double): String
}
