package com.ralranix.geomatics.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Bitmap decoding helpers.
 */
object BitmapUtils {

    /**
     * Decodes the file subsampled by a power of two so that it stays at least reqWidth x reqHeight
     * where the image allows, which keeps large photos from exhausting memory.
     */
    @JvmStatic
    fun decodeBitmapFromFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
            ?: throw IllegalArgumentException("cannot decode image: $path")
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
