package com.ralranix.deviceactivation.zxing.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.EnumMap

/**
 * Decodes a QR code from an image file or a bitmap with ZXing, on the calling thread.
 */
object QRCodeParseUtils {

    /** Longest side the image is scaled down to before decoding. */
    private const val MAX_SIDE = 1024

    /**
     * The text of the QR code in the image at path, or null when the file can't be read or holds
     * no readable QR code.
     */
    @JvmStatic
    fun syncDecodeQRCode(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val bitmap = loadBitmap(path, MAX_SIDE) ?: return null
        return try {
            syncDecodeQRCode(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    @JvmStatic
    fun syncDecodeQRCode(bitmap: Bitmap): String? {
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(BarcodeFormat.QR_CODE)
        return try {
            val source = bitmapToSource(bitmap)
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (e: NotFoundException) {
            null
        } catch (e: ReaderException) {
            null
        }
    }

    /**
     * Reads the file scaled down by a power of two so its longer side is at most maxSide.
     */
    @JvmStatic
    fun loadBitmap(path: String, maxSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    @JvmStatic
    fun bitmapToSource(bitmap: Bitmap): RGBLuminanceSource {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return RGBLuminanceSource(width, height, pixels)
    }
}
