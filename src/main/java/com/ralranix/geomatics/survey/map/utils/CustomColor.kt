/*
 * Holds shared ARGB color ints for map drawing as mutable properties, so a change made by any
 * caller is seen by every later reader; ORANGE is read from a color resource when the object first
 * initializes.
 */
package com.ralranix.geomatics.survey.map.utils

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res

object CustomColor {
    var BOUND = 0xFFFFFFFF.toInt()
    var BOUND_SELECTED = 0xFF00FF00.toInt()
    var COMPLETED = 0xFF00FF00.toInt()
    /**
     * Same color as COMPLETED but with alpha byte 0x80, about half opaque.
     */
    var COMPLETED_A50 = 0x8000FF00.toInt()
    var REF_LINE = 0x20FFFF00
    var BARRIER_BOUND = 0xFFAA0000.toInt()
    var YELLOW = 0xFFFFFF00.toInt()
    var WHITE = 0xFFFFFFFF.toInt()
    var BLACK = 0xFF000000.toInt()
    var CYAN = 0xFFFF00FF.toInt()
    var ORANGE = Res.getColor(R.color.geosurvey_color_orange2)
}
