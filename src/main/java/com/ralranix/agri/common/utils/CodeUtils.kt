/*
 * Builds QR code bitmaps in three steps. zxing encodes the content into a BitMatrix of the
 * requested size, each module becomes a black or white ARGB pixel, and an optional logo is scaled
 * into the centre.
 */
package com.ralranix.agri.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR code images (zxing).
 */
object CodeUtils {

    /**
     * Encodes [content] as a black-on-white QR code of [width] x [height] pixels. A [logo] is
     * drawn over the centre at a fifth of the code's size; error correction H keeps the code
     * readable under it.
     */
    @JvmStatic
    fun createImage(content: String, width: Int, height: Int, logo: Bitmap?): Bitmap {
        // UTF-8 lets non-ASCII content encode, and MARGIN 1 leaves a quiet zone one module wide
        // around the code.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Pixels are stored row by row to match setPixels with a stride of width. For
                // example, at width 300 the pixel (x=2, y=1) sits at index 302.
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        // A logo with no width or height is skipped rather than drawn.
        if (logo != null && logo.width > 0 && logo.height > 0) {
            val logoW = width / 5
            val logoH = height / 5
            val left = (width - logoW) / 2
            val top = (height - logoH) / 2
            // A null source rectangle scales the whole logo into the target. For example, a 500 x
            // 500 code gets a 100 x 100 logo placed at (200, 200).
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + logoW, top + logoH), null)
        }
        return bitmap
    }
}
