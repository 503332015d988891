/*
 * Holds max, next max and min doubles and prints all three in brackets through toString.
 */
package com.ralranix.cloud.gis.model

class DSMLocationBean {
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one.
     */
    var max: Double = Double.MIN_VALUE
    var nextMax: Double = Double.MIN_VALUE
    var min: Double = Double.MIN_VALUE

    override fun toString(): String {
        return "(max=$max, nextMax=$nextMax，min=$min)"
    }
}
