/*
 * Shows a bottom sheet for sharing a 3D map link. The caller sets mapUrl, and the rows send it as
 * a web page to a WeChat chat or timeline, open it in a browser, or copy it to the clipboard.
 * initData creates the WeChat API object that sendWebPageToWx later reads, and initListener wires
 * each row to one action. Every action checks for an empty mapUrl and shows the same no-3D-map
 * toast instead.
 */
package com.ralranix.geomatics.data.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ralranix.geomatics.geosurvey.shell.wxapi.WXUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog
import com.ralranix.geomatics.utils.ToastUtils

/**
 * 分享地图到微信
 *
 */
class Map3DSendDialog : BaseSheetDialog() {

    /**微信API */
    lateinit var api: IWXAPI

    /**地图链接 */
    lateinit var mapUrl: String

    override fun getLayoutId(): Int {
        return R.layout.dialog_map_image_send
    }

    /**
     * MapImageSendDialog hides these two rows of the shared layout, so they are made visible here.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.send_browser_layout)
        linearLayout.visibility = View.VISIBLE
        val linearLayout2 = requireView().findViewById<LinearLayout>(R.id.send_link_layout)
        linearLayout2.visibility = View.VISIBLE
    }

    override fun initData() {
        // The same ID string goes to createWXAPI and registerApp. sendWebPageToWx reads api, so
        // this must have run before a WeChat row is tapped.
        api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER", false)
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.btn_close).setOnClickListener { dismiss() }
        // 发送给微信好友
        requireView().findViewById<LinearLayout>(R.id.send_wechat_layout).setOnClickListener {
            dismiss()
            // mapUrl is lateinit, so it must be assigned before any row is tapped, or reading it
            // throws.
            sendWebPageToWx(mapUrl, SendMessageToWX.Req.WXSceneSession)
        }
        // 发送到朋友圈
        requireView().findViewById<LinearLayout>(R.id.send_friend_layout).setOnClickListener {
            dismiss()
            sendWebPageToWx(mapUrl, SendMessageToWX.Req.WXSceneTimeline)
        }
        requireView().findViewById<LinearLayout>(R.id.send_browser_layout).setOnClickListener {
            dismiss()
            if (mapUrl.isNotEmpty()) {
                try {
                    val intent = Intent()
                    val uri = Uri.parse(mapUrl)
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.data = uri
                    startActivity(intent)
                } catch (e: Exception) {
                    ToastUtils.showErrorToast(e.message!!)
                }
            } else {
                ToastUtils.showToast(R.string.no_3d_map)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.send_link_layout).setOnClickListener {
            if (mapUrl.isEmpty()) {
                ToastUtils.showToast(R.string.no_3d_map)
            } else {
                // activity!! requires the sheet to still be attached when the row is tapped.
                val clipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText(null, mapUrl)
                clipboardManager.setPrimaryClip(clipData)
                ToastUtils.showSuccessToast(R.string.copy_map_url_success)
            }
            dismiss()
        }
    }

    /**发送链接到微信 */
    private fun sendWebPageToWx(pageUrl: String, scene: Int) {
        // An empty URL returns before the install check, so a missing map is never reported as
        // WeChat not being installed.
        if (pageUrl.isEmpty()) {
            ToastUtils.showToast(R.string.no_3d_map)
            return
        }
        if (api.isWXAppInstalled) {
            // The thumbnail is decoded from a bundled mipmap on each send, and the title is fixed.
            // scene selects chat or timeline.
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_link_3d_cloud)
            WXUtils.sendWebPage(api, pageUrl, "极侠果树测绘三维点云视图", bitmap, scene)
        } else {
            ToastUtils.showToast(R.string.not_install_wechat)
        }
    }
}
