/*
 * Holds a digital elevation model grid with its header and its heights. The header covers version,
 * data type, resolution, pixel width and height, altitude maximum, minimum and average, x/y bounds
 * and the null value. The heights are stored as a nullable float array.
 */
package com.ralranix.geomatics.survey.utils.route

import java.util.Arrays

class DEMData {
    var vesion = 0
    var dataType = 0
    var resolution // 分辨率
            = 0f
    var pixelWidth // 像素宽度
            = 0
    var pixelHeight // 像素高度
            = 0
    var altitudeMax // 最大高度
            = 0f
    var altitudeMin // 最小高度
            = 0f
    var altitudeAverage // 平均高度
            = 0f
    var xMin // 下边界x坐标
            = 0.0
    var xMax // 上边界x坐标
            = 0.0
    var yMin // 下边界y坐标
            = 0.0
    var yMax // 上边界y坐标
            = 0.0
    var nullValue // 空值
            = 0f
    var altitudeArray // 高度数据
            : FloatArray? = null

    /**
     * Prints every sample through Arrays.toString, so the output grows with the grid size, and it
     * prints null when altitudeArray is unset.
     */
    override fun toString(): String {
        return "DEMData(vesion=" + vesion + ", dataType=" + dataType + ", resolution=" + resolution + ", pixelWidth=" + pixelWidth + ", pixelHeight=" + pixelHeight + ", altitudeMax=" + altitudeMax + ", altitudeMin=" + altitudeMin + ", altitudeAverage=" + altitudeAverage + ", xMin=" + xMin + ", xMax=" + xMax + ", yMin=" + yMin + ", yMax=" + yMax + ", nullValue=" + nullValue + ", altitudeArray=" + Arrays.toString(altitudeArray) + ")"
    }
}
