package com.ralranix.support.algorithm.route.model

/**
 * One route point as the altitude interpolator takes it: position in degrees, height in metres,
 * speed in m/s, and the action, heading and height-type codes of the flight route.
 */
data class WayPoint(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var height: Double = 0.0,
    var speed: Double = 0.0,
    var type: Int = 0,
    var headType: Int = 0,
    var heightType: Int = 0,
    var heading: Int = 0,
    var param0: Int = 0,
    var param1: Int = 0,
    var param2: Int = 0,
    var param3: Int = 0,
    /**
     * Work time of the point.
     */
    var param5: Int = 0
)
