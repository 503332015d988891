package com.ralranix.deviceactivation.zxing.decode

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.ralranix.deviceactivation.zxing.android.QRCodeParseUtils
import java.util.EnumMap

/**
 * The thorough decode of an image file, run after the quick QR decode found nothing: it looks for
 * any barcode format ZXing knows, tries harder, reads the image at a larger size and also tries the
 * inverted image and a second binarizer. run blocks, so call it off the main thread.
 */
class DecodeImgThread(private val imgPath: String?) {

    /**
     * The decoded text, or null when nothing could be read.
     */
    fun run(): String? {
        if (imgPath.isNullOrEmpty()) return null
        val bitmap = QRCodeParseUtils.loadBitmap(imgPath, MAX_SIDE) ?: return null
        try {
            val source = QRCodeParseUtils.bitmapToSource(bitmap)
            return decode(source) ?: decode(source.invert())
        } finally {
            bitmap.recycle()
        }
    }

    private fun decode(source: LuminanceSource): String? {
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.TRY_HARDER] = java.lang.Boolean.TRUE
        val reader = MultiFormatReader()
        reader.setHints(hints)
        for (bitmap in listOf(
            BinaryBitmap(HybridBinarizer(source)),
            BinaryBitmap(GlobalHistogramBinarizer(source))
        )) {
            try {
                return reader.decodeWithState(bitmap).text
            } catch (e: ReaderException) {
                // try the next binarizer
            } finally {
                reader.reset()
            }
        }
        return null
    }

    companion object {
        private const val MAX_SIDE = 2048
    }
}
