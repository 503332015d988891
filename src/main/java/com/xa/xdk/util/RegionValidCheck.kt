/*
 * Loads country outlines from a GeoJSON-style file and answers whether points, segments or
 * polygons fall inside or outside the outline picked by a serial number prefix. init must run
 * first: it parses the file with Gson, keeps features with one of three ADMIN names and stores
 * each as one flat point list in regionsMap. Each valid method maps the serial to a key with
 * snFromRegionKey and passes the stored list to RegionCheckTool. A key with no entry reaches
 * createRegion as null and throws.
 */
package com.xa.xdk.util

import com.google.gson.Gson
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import java.io.File

class RegionValidCheck {
    private val regionsMap: HashMap<String, List<ILatLng>> = hashMapOf<String, List<ILatLng>>()
    constructor(){}

    fun init(geoFile:File) {
        val json = geoFile.readText()
        val geo: RegionData = Gson().fromJson(json, RegionData::class.java)
        for (i in 0 until geo.features.size) {
            val feature = geo.features[i]
            // Any other ADMIN value maps to an empty key, which the check below skips.
            val key = feature.properties.getADMIN().let { admin ->
                if ("Australia" == admin || "China" == admin || "Vietnam" == admin){
                    admin
                }else{
                    ""
                }
            }

            if(key.isNotEmpty()){
                val list = mutableListOf<ILatLng>()
                // GeoJSON coordinates are stored as [longitude, latitude]
                for(arr in feature.geometry.coordinates){
                    for(dArr in arr){
                        for (dArr1 in dArr){
                            list.add(
                                LatLng(
                                    dArr1[1],
                                    dArr1[0]
                                )
                            )
                        }
                    }
                }

                // A later feature with the same ADMIN replaces the earlier list.
                regionsMap[key] = list

                // list[0] throws if the feature had no coordinates.
                println("key :$key , point :${list[0]}")
            }
        }
    }

    fun validPoint(sn: String, latLng: ILatLng): Boolean {
        val regionKey = snFromRegionKey(sn)
        // A point inside or on the boundary counts as valid, since within alone rejects edge
        // points.
        return RegionCheckTool.containsPointCheck(regionsMap[regionKey], latLng) || RegionCheckTool.insertPointCheck(regionsMap[regionKey], latLng)
    }

    fun validRegion(sn: String, regions: List<ILatLng>): Boolean {
        val regionKey = snFromRegionKey(sn)
        // Uses JTS contains, so the polygon may touch the outline from inside, but no part of it
        // may lie outside.
        return RegionCheckTool.containsRegionCheck(regionsMap[regionKey], regions)
    }

    fun validLine(sn: String, startPoint: ILatLng, endPoint: ILatLng): Boolean {
        val regionKey = snFromRegionKey(sn)
        return RegionCheckTool.containsPathCheck(regionsMap[regionKey], startPoint, endPoint)
    }

    /**
     * matches tests the whole string, so "5521234" gives Australia; any serial not starting with
     * 551, 552 or 553 throws IllegalStateException.
     */
    fun snFromRegionKey(sn: String):String {
        return when {
            Regex("^551.*").matches(sn) -> {
                "China"
            }
            Regex("^552.*").matches(sn) -> {
                "Australia"
            }
            Regex("^553.*").matches(sn) -> {
                "Vietnam"
            }
            else -> {
                throw IllegalStateException("sn type was IllegalState")
            }
        }
    }


    fun validOutSidePoint(sn: String, latLng: ILatLng): Boolean {
        val regionKey = snFromRegionKey(sn)
        // True only when the point neither lies inside the outline nor touches it.
        return RegionCheckTool.outSidePointCheck(regionsMap[regionKey], latLng)
    }

    fun validOutSideLine(sn: String, startPoint: ILatLng, endPoint: ILatLng): Boolean {
        val regionKey = snFromRegionKey(sn)
        return RegionCheckTool.outSidePathCheck(regionsMap[regionKey], startPoint, endPoint)
    }

    fun validOutSideRegion(sn: String, regions: List<ILatLng>): Boolean {
        val regionKey = snFromRegionKey(sn)
        return RegionCheckTool.outSideRegionCheck(regionsMap[regionKey], regions)
    }
}
