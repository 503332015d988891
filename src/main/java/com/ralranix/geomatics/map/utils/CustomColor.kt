/*
 * Holds shared ARGB colour values as mutable vars read by LandDrawUtil and LandDrawing.
 * Reassigning one changes all later drawing that reads it. toInt() is needed because literals
 * above Int.MAX_VALUE are Long in Kotlin.
 */
package com.ralranix.geomatics.map.utils

object CustomColor {
    var BOUND = 0xFFFFFFFF.toInt()                   //地块边界 白色
    var BOUND_SELECTED = 0xFF00FF00.toInt()           //地块边界选中 绿色
    var COMPLETED = 0xFF00FF00.toInt()  //作业完成路径颜色
    var COMPLETED_A50 = 0x8000FF00.toInt()
    var REF_LINE = 0x20FFFF00                        //参考线颜色
    var BARRIER_BOUND = 0xFFAA0000.toInt()           //障碍物边界
    var YELLOW = 0xFFFFFF00.toInt()
    var WHITE = 0xFFFFFFFF.toInt()
    var ORANGE = 0xFFFFFF00.toInt()
    var BLACK = 0xFF000000.toInt()
    var CYAN = 0xFFFF00FF.toInt()
}
