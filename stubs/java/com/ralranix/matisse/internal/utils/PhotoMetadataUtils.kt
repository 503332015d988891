// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse.internal.utils

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ExifInterface

object PhotoMetadataUtils {

    /**
     * The pixel size of the image file at [path] as it is displayed (width and height swapped
     * when its EXIF orientation turns it by 90 or 270 degrees). When the file can't be read the
     * size of [activity]'s screen is given instead.
     */
    @JvmStatic
    fun getBitmapSize(path: String?, activity: Activity): Point {
        if (path != null) {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)
            if (options.outWidth > 0 && options.outHeight > 0) {
                val rotated = try {
                    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270,
                        ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> true
                        else -> false
                    }
                } catch (e: Exception) {
                    false
                }
                return if (rotated) Point(options.outHeight, options.outWidth) else Point(options.outWidth, options.outHeight)
            }
        }
        val metrics = activity.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
