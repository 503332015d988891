/*
 * Shows the same share sheet as the 3D link dialog, but with only the two WeChat rows, and sends
 * the caller-supplied imageFile as a bitmap to a chat or the timeline. On the first tap, a
 * background SimpleTask decodes the file behind a loading dialog, shrinking large files, then
 * stores the result in sendBitmap and sends it. Later taps reuse the stored bitmap without
 * decoding again. imageFile must be assigned before a row is tapped.
 */
package com.ralranix.geomatics.data.ui.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ralranix.geomatics.geosurvey.shell.wxapi.WXUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseSheetDialog
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 分享图片到微信
 *
 */
class MapImageSendDialog : BaseSheetDialog() {

    /**微信API */
    lateinit var api: IWXAPI

    /**图片 */
    lateinit var imageFile: File

    /**缓存图片 */
    private var sendBitmap: Bitmap? = null

    /**发送的图片最大大小 200KB*/
    private val IMAGE_SIZE = 200 * 1024L

    override fun getLayoutId(): Int {
        return R.layout.dialog_map_image_send
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // api is created here rather than in initData. sendImage reads it, including from the
        // async onSuccess callback.
        api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER", false)
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        // initListener wires no listeners to the browser and link rows, so they are hidden.
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.send_browser_layout)
        linearLayout.visibility = View.GONE
        val linearLayout2 = requireView().findViewById<LinearLayout>(R.id.send_link_layout)
        linearLayout2.visibility = View.GONE
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.btn_close).setOnClickListener { dismiss() }
        // 发送给微信好友
        requireView().findViewById<LinearLayout>(R.id.send_wechat_layout).setOnClickListener {
            // The sheet is dismissed right after this call, so on a first tap the decode and the
            // send finish after the sheet has closed.
            sendChatOrFriend(SendMessageToWX.Req.WXSceneSession)
            dismiss()
        }
        // 发送到朋友圈
        requireView().findViewById<LinearLayout>(R.id.send_friend_layout).setOnClickListener {
            sendChatOrFriend(SendMessageToWX.Req.WXSceneTimeline)
            dismiss()
        }

    }

    /**发送bitmap */
    private fun sendImage(scence: Int) {
        if (api.isWXAppInstalled) {
            // A null bitmap here sends nothing and shows no message.
            if (sendBitmap != null) {
                WXUtils.sendBitmap(api, sendBitmap!!, scence)
            }
        } else {
            ToastUtils.showToast(R.string.not_install_wechat)
        }
    }

    /**准备图片文件并发送到微信 */
    private fun sendChatOrFriend(scence: Int) {
        // sendBitmap caches the decoded image, so only the first tap reads the file.
        if (sendBitmap == null) {
            val dialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(Res.getString(R.string.base_dialog_loading))
                .create()
            dialog.show()
            object : SimpleTask<Bitmap>() {
                override fun run(): Bitmap {
                    var thumBitmap: Bitmap
                    // Files up to 200 KB (204800 bytes) are decoded as they are. Larger ones are
                    // subsampled and re-encoded.
                    if (imageFile.length() > IMAGE_SIZE) {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(imageFile.absolutePath, options)
                        // The requested bounds are 1080 by 1920. calculateInSampleSize shows how
                        // the factor is derived.
                        options.inSampleSize = calculateInSampleSize(options, 1080, 1920)
                        options.inJustDecodeBounds = false
                        // The first decode reads only the size; the image is decoded once, at
                        // the sample size.
                        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath, options)
                        // 压缩到发送的最大大小
                        val outputStream = ByteArrayOutputStream()
                        // Quality starts at 100. While the JPEG stays above 200 KB, the loop
                        // re-encodes at 90, 85 and so on. Its last pass encodes at 10, quality
                        // then reaches 5 and the loop stops, so the result can still exceed the
                        // limit.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        var quality = 90
                        while (outputStream.toByteArray().size > IMAGE_SIZE && quality > 5) {
                            outputStream.reset()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                            quality -= 5
                        }
                        // The JPEG is decoded back into a Bitmap, so the 200 KB limit bounds the
                        // encoded bytes, not the returned bitmap's memory. Its pixel size is that
                        // of the subsampled decode.
                        thumBitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.toByteArray().size)
                    } else {
                        thumBitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                    }
                    return thumBitmap
                }

                // The cache is filled before sending, so a later tap skips the decode.
                override fun onSuccess(result: Bitmap) {
                    dialog.dismiss()
                    sendBitmap = result
                    sendImage(scence)
                }

                // Any failure in run, such as an unreadable file, only closes the loading dialog
                // and shows a toast. sendBitmap stays null, so the next tap retries the decode.
                override fun onError(error: Throwable) {
                    super.onError(error)
                    dialog.dismiss()
                    ToastUtils.showErrorToast("读取文件失败")
                }
            }.start()
        } else {
            sendImage(scence)
        }
    }

    /**计算缩放比例 */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Integer division truncates the ratios. For a 4000x3000 image, 4000/1080 is 3 and
        // 3000/1920 is 1, so 3 is returned. An image whose sides are both at most 1920 gets 1 and
        // decodes at full size.
        val height = options.outHeight
        val width = options.outWidth
        if (height > reqHeight || width > reqHeight) {
            if (width / reqWidth > height / reqHeight) {
                return width / reqWidth
            }
            return height / reqHeight
        }
        return 1
    }
}
