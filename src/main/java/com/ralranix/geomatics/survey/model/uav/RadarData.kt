/*
 * Holds four-slot readings indexed by the FRONT, BACK, RIGHT and LEFT constants; update fills only
 * distances.
 */
package com.ralranix.geomatics.survey.model.uav

class RadarData {
    companion object {
        const val FRONT = 0
        const val BACK = 1
        const val RIGHT = 2
        const val LEFT = 3
    }

    val speeds = DoubleArray(4)
    val angles = DoubleArray(4)
    val distances = IntArray(4)

    val peakValues = DoubleArray(4)

    fun update(distances: IntArray) {
        // Arrays shorter than four are ignored, and entries past the fourth are dropped.
        if (distances.size < 4) return
        for (n in 0..3) {
            this.distances[n] = distances[n]
        }
    }

}
