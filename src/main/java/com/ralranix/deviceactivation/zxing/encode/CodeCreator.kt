/*
 * Encodes a string into a square-or-rectangular QR bitmap of exactly w by h pixels, optionally
 * with a logo drawn over its centre. ZXing produces a bit matrix with the highest error-correction
 * level and no margin. The logo is scaled to at most one fifth of each side and centred. Each
 * pixel is then chosen from the logo or the matrix and copied into an ARGB bitmap.
 */
package com.ralranix.deviceactivation.zxing.encode

import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable
import kotlin.math.min

object CodeCreator {

    /**
     * 创建二维码
     * @param content
     * @param w
     * @param h
     * @param logo
     * @return
     */
    fun createQRCode(content: String?, w: Int, h: Int, logo: Bitmap?): Bitmap? {
        // Null or empty content returns null before any work, which is what lets content be
        // asserted non-null at the encode call.
        if (TextUtils.isEmpty(content)) {
            return null
        }
        // Without a logo these stay at the centre but offsetX and offsetY stay 0, so the logo
        // rectangle is empty and every pixel comes from the matrix.
        var halfW = w / 2
        var halfH = h / 2
        var scaledLogo: Bitmap? = null
        if (logo != null) {
            val matrix = Matrix()
            // Example: w = h = 500 and a 200x100 logo give min(100/200, 100/100) = 0.5, a 100x50
            // logo, and then halfW = 200 and halfH = 225.
            val scaleFactor = min(w * 1.0f / 5 / logo.width, h * 1.0f / 5 / logo.height)
            matrix.postScale(scaleFactor, scaleFactor)
            scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.width, logo.height, matrix, true)
        }
        var offsetX = 0
        var offsetY = 0
        if (scaledLogo != null) {
            offsetX = scaledLogo.width
            offsetY = scaledLogo.height
            halfW = (w - offsetX) / 2
            halfH = (h - offsetY) / 2
        }
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // Level H lets readers recover the modules hidden under the logo.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H//容错级别
            // With no quiet zone the matrix fills the full w by h area.
            hints[EncodeHintType.MARGIN] = 0//边框，可设置范围0~4

        try {
            val bitMatrix = MultiFormatWriter().encode(
                    content!!, BarcodeFormat.QR_CODE, w, h, hints)

            // Row-major buffer: the pixel at (x, y) sits at y * w + x, matching the stride w
            // passed to setPixels.
            val pixels = IntArray(w * h)

            for (y in 0 until h) {
                for (x in 0 until w) {
                    // True only inside the logo rectangle [halfW, halfW + offsetX) by [halfH,
                    // halfH + offsetY), mapped to logo coordinates by subtracting the corner.
                    if (x >= halfW && x < halfW + offsetX && y >= halfH && y < halfH + offsetY) {
                        var pixel = scaledLogo!!.getPixel(x - halfW, y - halfH)
                        // Transparent logo pixels show the QR module underneath
                        if (pixel == 0) pixel = if (bitMatrix.get(x, y)) -0x1000000 else -0x1
                        pixels[y * w + x] = pixel
                    } else {
                        // Set modules become opaque black and clear ones opaque white.
                        if (bitMatrix.get(x, y))
                            pixels[y * w + x] = -0x1000000
                        else
                            pixels[y * w + x] = -0x1
                    }
                }
            }

            // ARGB_8888 keeps the logo's own colours and alpha as written.
            val bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels,0,w,0,0,w,h)
            return bitmap

        } catch (e: WriterException) {
            // An encoding failure is only printed and falls through to the null return.
            print(e)
        }
        return null
    }
}
