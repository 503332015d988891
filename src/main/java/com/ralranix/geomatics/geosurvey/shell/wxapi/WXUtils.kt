/*
 * Builds WeChat share requests for a mini program card, an image or a web page, and passes each
 * one to the caller's IWXAPI through sendReq. Every request gets a transaction string from
 * buildTransaction, which is a type prefix followed by the current time in milliseconds. The
 * thumbnail bytes come either from a raw resource or from bitmapToByteArray, which JPEG-compresses
 * a bitmap toward 32 KB and then recycles that bitmap. The object holds no state beyond its log
 * tag.
 */
package com.ralranix.geomatics.geosurvey.shell.wxapi

import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.geomatics.data.model.ShareType
import com.ralranix.geomatics.survey.R
import java.io.ByteArrayOutputStream

object WXUtils {
    private val TAG = javaClass.simpleName


    /**
     * Shares a mini program card to a chat session. The title is the ShareType description of type
     * followed by a fixed suffix, and the description repeats that title.
     */
    fun sendShareMsg(api:IWXAPI, guid:String,type:Int) {
        //初始化一个WXMiniProgramObject，填写xcx原始id
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl="http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"
        // The guid becomes the guid query parameter of the page the mini program opens.
        miniProgramObj.path = "app-share/index?guid="+guid

        //用WXMiniProgramObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(miniProgramObj)
        //小程序消息title
        msg.title = ShareType.getDescription(type)+"高清地图"
        //小程序消息desc
        msg.description = msg.title
        // This thumbnail is the raw resource's bytes, read whole, and is not recompressed the way
        // the bitmap thumbnails in the other two senders are.
        msg.thumbData = getThumb()
        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        //分享到微信会话
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }
    private fun getThumb(): ByteArray {
        return Res.resources.openRawResource(R.raw.bg_share_mini_program).readBytes()
    }

    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun buildTransaction(type: String?): String {
        // Example: type "img" at time 12345 gives "img12345", and a null type gives just "12345".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * sendImage
     *
     * @param bmp
     * @param scene
     */
    fun sendBitmap(api: IWXAPI, bmp: Bitmap, scene: Int) {
        val imageObject = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject
        // Scales to exactly 180×180 with filtering, so the aspect ratio is not kept.
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 180, true)
        // bitmapToByteArray recycles thumbBmp, the scaled bitmap, and not the bmp that the image
        // object uses.
        msg.thumbData = bitmapToByteArray(thumbBmp)
        LogUtil.d(TAG, "msg.thumbData" + msg.thumbData.size)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        api.sendReq(req)
    }

    /**
     * sendWebPage
     *
     * @param pageUrl
     * @param title
     * @param thumBmp
     * @param scene
     */
    fun sendWebPage(
        api: IWXAPI,
        pageUrl: String,
        title: String,
        thumBmp: Bitmap,
        scene: Int
    ) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = pageUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = pageUrl
        // bitmapToByteArray recycles thumBmp, so the caller must not draw or reuse that bitmap
        // after this call.
        msg.thumbData = bitmapToByteArray(thumBmp)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene
        api.sendReq(req)
    }

    /**
     * 将图片转换成二进制数组
     *
     * @param bmp
     * @return
     */
    private fun bmpToByteArray2(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 根据图片质量适当压缩图片
     *
     * @param bmp
     * @return
     */
    private fun bitmapToByteArray(bmp: Bitmap): ByteArray {
        val bos = ByteArrayOutputStream()
        // set the source data to the output stream
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        // Target size of 32 × 1024 = 32768 bytes.
        val needQuality = 32 * 1024 // byte ,
        var quality = 100
        // Trace: if the quality-100 output is over 32768 bytes, the first pass compresses at 100
        // again and sets quality to 90, and later passes use 90, 80 and so on. The loop stops once
        // quality reaches 10, so the lowest quality written is 20, and the result can still exceed
        // the target.
        while (bos.toByteArray().size > needQuality && quality != 10) {
            // clean the ByteArrayOutputStream before it is used again
            bos.reset()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            quality -= 10
        }
        val tmpBytes = bos.toByteArray()
        // Recycles the caller's bitmap after its bytes are taken, so that bitmap is unusable after
        // this returns.
        bmp.recycle()
        try {
            bos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tmpBytes
    }

}
