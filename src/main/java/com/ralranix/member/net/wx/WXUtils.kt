package com.ralranix.member.net.wx

import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.ByteArrayOutputStream

/**
 * Shares through the WeChat SDK: an image (the discount card's share code) to a chat session.
 */
object WXUtils {

    /**
     * WeChat refuses a thumbnail over 32 KB, so the thumbnail JPEG is compressed until it fits or
     * the quality reaches 10.
     */
    private const val THUMB_MAX_BYTES = 32 * 1024
    private const val THUMB_SIZE = 180

    /**
     * Sends [bmp] as an image message to a chat session. The bitmap itself is not recycled; the
     * thumbnail made from it is.
     */
    fun sendBitmap(api: IWXAPI, bmp: Bitmap) {
        val msg = WXMediaMessage()
        msg.mediaObject = WXImageObject(bmp)
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        msg.thumbData = thumbToByteArray(thumbBmp)
        // createScaledBitmap hands back the source itself when it is already thumbnail-sized.
        if (thumbBmp !== bmp) thumbBmp.recycle()
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    private fun thumbToByteArray(bmp: Bitmap): ByteArray {
        val bos = ByteArrayOutputStream()
        var quality = 100
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)
        while (bos.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10
            bos.reset()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)
        }
        return bos.toByteArray()
    }
}
