package com.ralranix.guideandhelper.guide.ui.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation that fits the image into the target size and rounds each corner with its
 * own radius in pixels (0 keeps a corner square).
 */
class RoundBitmapTransformation(
    private val topLeft: Int,
    private val topRight: Int,
    private val bottomRight: Int,
    private val bottomLeft: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val fitted = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(
            pool, fitted,
            topLeft.toFloat(), topRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat()
        )
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(
            ByteBuffer.allocate(16).putInt(topLeft).putInt(topRight).putInt(bottomRight).putInt(bottomLeft).array()
        )
    }

    override fun equals(other: Any?): Boolean {
        return other is RoundBitmapTransformation &&
                topLeft == other.topLeft && topRight == other.topRight &&
                bottomRight == other.bottomRight && bottomLeft == other.bottomLeft
    }

    override fun hashCode(): Int {
        return ID.hashCode() + 31 * (topLeft + 31 * (topRight + 31 * (bottomRight + 31 * bottomLeft)))
    }

    private companion object {
        const val ID = "com.ralranix.guideandhelper.guide.ui.widget.RoundBitmapTransformation"
        val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
