/*
 * Holds route, sensor and version thresholds as singletons. Top-level and ROUTE_OPTION values are
 * vars, so any caller can overwrite them at runtime and every later reader sees the new value.
 * HARDWARE and FIRMWARE_REQUIREMENT turn dotted version strings into Long values through
 * ModuleVersion.toLong when each nested object is first used.
 */
package com.ralranix.geomatics.survey.model.constant

object AppProfileConst {
    var XSENSE_DISTANCE_OFFSET = 0.0
    var ROUTE_STANDARD_SHIFT_SPRAY_ANGLE_THRSHOLD = 60.0
    var ROUTE_STANDARD_SHIFT_SPRAY_DISTANCE_THRSHOLD = 12.0
    var TAP_AND_GO_RADIUS = 50.0f

    var GNSS_CLOUD_BASE_RADIUS = 70000.0
    var XSENSE_MAX_DISTANCE = 19.9
    var MAX_GUIDE_POINT_COUNT = 2

    object ROUTE_OPTION {
        val GUIDEPOINT_MAX_DISTANCE = 300.0
        val GUIDEPOINT_INVALID_RADIUS = 10.0
        /**
         * The 1000L operand makes the product Long: 3600 * 1000 * 24 = 86,400,000.
         */
        val GUIDEPOINT_EXPIRED_TIME = 3600 * 1000L * 24

        var MIN_RTK_HEIGHT = 1.0
        var MAX_RTK_HEIGHT = 30.0
        var MIN_SONAR_HEIGHT = 1.0
        var MAX_SONAR_HEIGHT = 4.0
        /**
         * The sonar height limit is kept per version: V2 shares the base limit of 4.0, while V3
         * allows 15.0.
         */
        var MAX_SONAR_HEIGHT_V2 = 4.0
        var MAX_SONAR_HEIGHT_V3 = 15.0
        var MAX_SPEED = 8.0
        var MAX_SPEED_OBSTACLE_AVOID = 6.0
        var MAX_SPEED_OPTICAL_FLOW = 2.0
        var MIN_SPEED = 1.0
    }

    object HARDWARE {
        val NO = ModuleVersion.toLong("0.0.0")
        val GNSS_V1 = ModuleVersion.toLong("1.1.0")
        val GNSS_V2 = ModuleVersion.toLong("2.0.0")
        val GNSS_V2_1 = ModuleVersion.toLong("2.1.0")
        val GNSS_V3 = ModuleVersion.toLong("3.0.0")
        val GNSS_V6 = ModuleVersion.toLong("6.0.0")
        val SPREAD = ModuleVersion.toLong("10.0.0")
        val FC_78 = ModuleVersion.toLong("1.78.100")
    }

    object FIRMWARE_REQUIREMENT {
        val NO = ModuleVersion.toLong("0.0.0")
        val GNSS_V1 = ModuleVersion.toLong("1.1.31")
        val GNSS_V2 = ModuleVersion.toLong("2.7.74")
        val GNSS_V3 = ModuleVersion.toLong("3.7.15")
        val GNSS_V6 = ModuleVersion.toLong("6.0.0")
        val SPRAY_V5 = ModuleVersion.toLong("5.0.62")
        val FLOW = ModuleVersion.toLong("1.4.14")

        val XLINK_5IN1 = ModuleVersion.toLong("5.0.0")

        /**
         * Unlike the fields, this result is recomputed on every call: true yields "1.0.0"
         * converted to Long, false yields "1.76.115".
         */
        fun FC(isSupportRc: Boolean): Long {
            return ModuleVersion.toLong(if (isSupportRc) "1.0.0" else "1.76.115")
        }
    }
}
