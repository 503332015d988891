/*
 * Indexed reference line; clone shares the original points list, not copies.
 */
package com.ralranix.geomatics.repository.model.land

data class RefLine(val index: Int, val points: List<RefPoint>) {

    fun clone(): RefLine {
        return RefLine(index = index, points = points)
    }
}
