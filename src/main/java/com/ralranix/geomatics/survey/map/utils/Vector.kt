/*
 * Holds a 2D vector of doubles, with helpers to subtract vectors or points, offset a point by a
 * vector and measure the signed angle between two vectors.
 */
package com.ralranix.geomatics.survey.map.utils

import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.Point

import kotlin.math.atan2
import kotlin.math.sqrt

class Vector(val x: Double, val y: Double) {
    val length: Double
        get() = sqrt(x * x + y * y)

    companion object {
        fun angleBetween(vector1: Vector, vector2: Vector): Double {
            val sin = vector1.x * vector2.y - vector2.x * vector1.y
            val cos = vector1.x * vector2.x + vector1.y * vector2.y
            // The signed angle from vector1 to vector2 is in degrees, from -180 to 180; (1,0) to
            // (0,1) gives 90, and the reverse gives -90.
            return atan2(sin, cos) * (180 / Math.PI)
        }


        fun subtract(vector1: Vector, vector2: Vector): Vector {
            return Vector(vector1.x - vector2.x, vector1.y - vector2.y)
        }

        fun subtract(point1: IPoint, point2: IPoint): Vector {
            return Vector(point1.x - point2.x, point1.y - point2.y)
        }

        fun add(vector: Vector, point: IPoint): IPoint {
            return Point(point.x + vector.x, point.y + vector.y)
        }
    }
}
