/*
 * Extracts the outer ring of a polygon from a KML file as LatLng points. readKML parses the file
 * with dom4j and looks for a Placemark directly under Document. If there is none, it takes the
 * first Placemark of each Folder in turn until one yields points. getPolygonPointsFromPlacemark
 * walks Polygon, outerBoundaryIs, LinearRing and coordinates, optionally under MultiGeometry, and
 * convert turns the coordinate text into points. A missing file, or a missing element anywhere
 * along that path, gives an empty list.
 */
package com.ralranix.geomatics.utils

import com.dorravia.support.geo.LatLng
import java.io.File
import java.io.StringReader
import org.dom4j.Element
import org.dom4j.io.SAXReader
import org.xml.sax.InputSource

object KMLUtils {
    fun readKML(path: String): List<LatLng> {
        var points: List<LatLng> = ArrayList()
        val f = File(path)
        if (f.exists()) {
            val reader = SAXReader()
            // Every external entity resolves to an empty input, so DOCTYPE or entity references
            // are not fetched from outside while parsing.
            reader.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            val document = reader.read(f)
            val root = document.rootElement
            val document1 = root?.element("Document")
            val placezMark = document1?.element("Placemark")
            // A Placemark directly under Document takes precedence even when it holds no polygon;
            // in that case folders are not searched and the result is empty.
            if (placezMark != null) {
                points = getPolygonPointsFromPlacemark(placezMark)

            } else {
                val folders = document1?.elements("Folder")
                if (folders != null) {
                    for (folder in folders) {
                        val placemark = folder.element("Placemark")
                        points = getPolygonPointsFromPlacemark(placemark)
                        if (points.isNotEmpty()) {
                            break
                        }
                    }
                }
            }
        }
        return points
    }

    /**
     * Only the first MultiGeometry, its first Polygon and that polygon's outer boundary are read;
     * inner boundaries and further polygons are ignored.
     */
    private fun getPolygonPointsFromPlacemark(placemark: Element?): List<LatLng> {
        var points: List<LatLng> = ArrayList()
        if (placemark == null) {
            return points
        }
        val multiGeometry = placemark.element("MultiGeometry")
        if (multiGeometry != null) {
            val polygon = multiGeometry.element("Polygon")
            if (polygon != null) {
                val outLine = polygon.element("outerBoundaryIs")
                if (outLine != null) {
                    val linearRing = outLine.element("LinearRing")
                    if (linearRing != null) {
                        val coordinates = linearRing.element("coordinates")
                        if (coordinates != null) {
                            val value = coordinates.textTrim
                            if (value != null) {
                                points = convert(value)

                            }
                        }
                    }
                }
            }
        } else {
            val polygon = placemark.element("Polygon")
            if (polygon != null) {
                val outLine = polygon.element("outerBoundaryIs")
                if (outLine != null) {
                    val linearRing = outLine.element("LinearRing")
                    if (linearRing != null) {
                        val coordinates = linearRing.element("coordinates")
                        if (coordinates != null) {
                            val value = coordinates.textTrim
                            if (value != null) {
                                points = convert(value)

                            }
                        }
                    }
                }
            }
        }
        return points

    }

    fun convert(coordinatesStr: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        val ss = coordinatesStr.split(" ")
        if (!ss.isNotEmpty()) {
            return points
        }
        for (s in ss) {
            if (s.isNotEmpty()) {
                val dd = s.split(",")
                // Tuples without a latitude part are skipped; the altitude part is optional.
                if (dd.size >= 2) {
                    // KML writes longitude first, so the second part is latitude: "116.3,39.9"
                    // becomes LatLng(39.9, 116.3).
                    val lat = dd[1].toDouble()
                    var lon = dd[0].toDouble()
                    val point = LatLng(lat, lon)
                    points.add(point)
                }
            }
        }
        return points
    }
}
