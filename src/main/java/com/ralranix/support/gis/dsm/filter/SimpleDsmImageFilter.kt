/*
 * Turns a grid of height samples into ARGB pixels for DSMRenderer. Each usable height is placed
 * linearly between minHeight and maxHeight, clamped, blended from color1 to color2 and given the
 * shared alpha.
 */
package com.ralranix.support.gis.dsm.filter

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.graphics.ColorUtils

import com.ralranix.support.gis.dsm.DSMRenderer
import kotlin.math.max
import kotlin.math.min

class SimpleDsmImageFilter(
    var minHeight: Float = 0f,
    var maxHeight: Float = 30f,
    @ColorInt
    var color1: Int = Color.GREEN,
    @ColorInt
    var color2: Int = Color.RED,
    @IntRange(from = 0, to = 255)
    var alpha: Int = 127
) : DSMRenderer.Filter {
    override fun filter(array: FloatArray, imageWidth: Int, imageHeight: Int): IntArray? {
        // Pixel i takes its color from sample i, so the row order of the samples is kept in the
        // image.
        val imagePixels = IntArray(size = imageWidth * imageHeight)
        val length = array.size
        for (i in 0 until length) {
            val value = array[i]
            // Heights at or below -10000, and NaN, count as missing.
            if (value <= -10000 || value.isNaN()) {
                // No height data: opaque black
                imagePixels[i] = 0xFF000000.toInt()
            } else {
                // With the defaults 0 and 30, a height of 15 gives 0.5, a halfway blend, and 40
                // clamps to 1, pure color2.
                val progress = min(max((value - minHeight) / (maxHeight - minHeight), 0f), 1f)
                imagePixels[i] = ColorUtils.setAlphaComponent(ColorUtils.blendARGB(color1, color2, progress), alpha)
            }
        }
        return imagePixels
    }

}
