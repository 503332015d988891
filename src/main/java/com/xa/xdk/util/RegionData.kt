/*
 * Gson fills this tree from a GeoJSON FeatureCollection. Only features, the ADMIN property, the
 * geometry type and the coordinates are mapped; other keys are ignored. The coordinates are kept
 * as a raw JsonElement because their nesting depth depends on the type, and the getter decodes
 * them again on each read.
 */
package com.xa.xdk.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A GeoJSON FeatureCollection of country borders, read by Gson; each feature names its country in
 * the ADMIN property.
 */
class RegionData {

    var features: List<Feature> = emptyList()

    class Feature {
        var properties: Properties = Properties()
        var geometry: Geometry = Geometry()
    }

    class Properties {
        @SerializedName("ADMIN")
        private var admin: String? = null

        /**
         * A feature without ADMIN gives an empty string.
         */
        fun getADMIN(): String = admin ?: ""
    }

    class Geometry {
        var type: String? = null

        @SerializedName("coordinates")
        private var raw: JsonElement? = null

        /**
         * Polygons of the geometry as rings of [longitude, latitude] positions; a "Polygon" reads
         * as a MultiPolygon with one polygon, any other type as empty.
         */
        val coordinates: List<List<List<List<Double>>>>
            get() {
                // Missing coordinates, or coordinates that are not an array, give an empty list.
                val array = raw as? JsonArray ?: return emptyList()
                return when (type) {
                    "MultiPolygon" -> array.map { polygon(it) }
                    "Polygon" -> listOf(polygon(array))
                    else -> emptyList()
                }
            }

        private fun polygon(element: JsonElement): List<List<List<Double>>> =
            element.asJsonArray.map { ring -> ring.asJsonArray.map { position -> position.asJsonArray.map { it.asDouble } } }
    }
}
