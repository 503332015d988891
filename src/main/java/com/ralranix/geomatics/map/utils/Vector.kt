/*
 * A two-dimensional vector with a Euclidean length, plus helpers to subtract vectors or points,
 * add a vector to a point, and measure the signed angle between two vectors.
 */
package com.ralranix.geomatics.map.utils

import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.Point

import kotlin.math.atan2
import kotlin.math.sqrt

class Vector(val x: Double, val y: Double) {

    val length: Double
        get() {
            return sqrt(x * x + y * y)
        }

    companion object {
        /**
         * Signed angle from vector1 to vector2, in degrees
         */
        fun angleBetween(vector1: Vector, vector2: Vector): Double {
            // atan2 of the cross and dot products gives the angle in radians, which is then scaled
            // to degrees. For example, (1,0) to (0,1) gives 90, and the reverse gives -90.
            return atan2(vector1.x * vector2.y - vector2.x * vector1.y,
                    vector1.x * vector2.x + vector1.y * vector2.y) * 57.29577951308232
        }

        fun subtract(vector1: Vector, vector2: Vector): Vector {
            return Vector(vector1.x - vector2.x, vector1.y - vector2.y)
        }

        fun subtract(point1: IPoint, point2: IPoint): Vector {
            return Vector(point1.x - point2.x, point1.y - point2.y)
        }

        /**
         * Moves the point by the vector and returns a new Point.
         */
        fun add(vector: Vector, point: IPoint): IPoint {
            return Point(point.x + vector.x, point.y + vector.y)
        }
    }
}
