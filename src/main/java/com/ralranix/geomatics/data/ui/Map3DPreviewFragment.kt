/*
 * Shows a task's 3D map in a WebView and lets the user send the map URL or create a share link for
 * the task. Callers must set taskEntity and the URL before the view is built, because initView
 * reads taskEntity and initData loads the URL through refreshView. The back button and the 2D
 * switch button hand navigation to the fragment returned by MapDataFragment.instance(). Sharing
 * runs a CloudTask that makes two requests in sequence, first for a share key and then for a share
 * id. The id is then sent through the IWXAPI client, or shown as a QR code when the app is not
 * installed.
 */
package com.ralranix.geomatics.data.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.exception.CloudApiException
import com.ralranix.geomatics.cloud.model.share.ShareData
import com.ralranix.geomatics.data.ui.dialog.Map3DMoreDialog
import com.ralranix.geomatics.data.ui.dialog.Map3DSendDialog
import com.ralranix.geomatics.data.ui.webview.ProgressWebview
import com.ralranix.geomatics.data.utils.CloudTask
import com.ralranix.geomatics.geosurvey.shell.wxapi.WXUtils
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.NetWork.NetworkCheckUtils
import com.ralranix.geomatics.utils.ToastUtils
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import timber.log.Timber
import java.io.IOException

class Map3DPreviewFragment : BaseFragment() {
    val TAG: String = javaClass.simpleName
    /**
     * Loaded by refreshView and handed to the send dialog; set through setMap3dUrl before the view
     * is created. A null or empty value makes both paths show an error toast instead.
     */
    private var map3dUrl: String? = null
    /**
     * Must be assigned before initView runs, since initView reads its name and type; reading it
     * unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var taskEntity: TaskEntity
    /**
     * Created and registered in initView; the share button handler passes it to shareTiles.
     */
    lateinit var api: IWXAPI

    override fun getLayoutId(): Int {
        return R.layout.fragment_map_3d_preview
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both navigation actions go through MapDataFragment.instance(), which throws if no
        // MapDataFragment has run initView yet.
        view!!.findViewById<RelativeLayout>(R.id.btn_switch_2d).setOnClickListener {
            MapDataFragment.instance().switch2DMap()
        }

        view!!.findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            MapDataFragment.instance().pop()
        }

        // The more menu either opens the help page or reloads the map through refreshView.
        view!!.findViewById<QMUITopBarLayout>(R.id.topbar).addRightImageButton(R.mipmap.ic_more, 20001).setOnClickListener {
            val mMoreDialog = Map3DMoreDialog()
            mMoreDialog.map3DMoreListener = object : Map3DMoreDialog.Map3DMoreListener {
                override fun onHelp() {
                    val intent = Intent(mMoreDialog.activity, HelpWebActivity::class.java)
                    intent.putExtra(HelpWebActivity.OPEN_URL, HelpWebActivity.getMap3DUrl())
                    mMoreDialog.startActivity(intent)
                }

                override fun onRefresh() {
                    refreshView()
                }

            }
            mMoreDialog.show(activity!!.supportFragmentManager)
        }

        view!!.findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(taskEntity.name)

        //针对无网络情况 显示无网络提示页面
        if(!NetworkCheckUtils.isConnected()){
            // Only shows the notice here; initData still calls refreshView, which checks the
            // network again and returns before loading.
            view!!.findViewById<TextView>(R.id.tv_network_error).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_network_error).setText(R.string.map_3d_no_network)
        }

        //仅类型为 99 的任务显示分享按钮
        if (taskEntity.type == 99) {
            view!!.findViewById<Button>(R.id.btn_share).visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(R.id.btn_share).visibility = View.GONE
        }

        //微信SDK注册
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false)
        // Registers the same id the client was created with; the client is later asked
        // isWXAppInstalled and used to send the share message.
        api.registerApp("YOUR_WECHAT_APP_ID")
        // Settings are applied here, before initData loads the URL.
        initWebSetting()
    }

    fun getMap3dUrl(): String? {
        return map3dUrl
    }

    fun setMap3dUrl(url: String?) {
        this.map3dUrl = url
    }

    private fun initWebSetting() {

        // Cache, database and geolocation storage point into app-private directories from getDir,
        // which creates them if missing; with a null context those paths are null.
        val setting = view!!.findViewById<ProgressWebview>(R.id.x5_web_view).getSettings()
        setting.setAllowFileAccess(true) // 设置允许访问文件数据
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        setting.setSupportZoom(true) // 支持缩放
        setting.setBuiltInZoomControls(true) // 设置内置的缩放控件。
        setting.setUseWideViewPort(true)
        setting.setSupportMultipleWindows(false) // 多窗口
        setting.setAppCacheEnabled(true)//是否使用缓存
        setting.setDomStorageEnabled(true)//DOM Storage
        setting.setJavaScriptEnabled(true)
        setting.setGeolocationEnabled(true)//启用地理定位
        setting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)//设置缓冲的大小，此处无穷大
        val appCacheDir = context?.getDir("appcache", 0)?.path
        setting.setAppCachePath(appCacheDir)
        val databaseDir = context?.getDir("databases", 0)?.path
        setting.setDatabasePath(databaseDir)//数据库缓存路径
        val geolocationDir = context?.getDir("geolocation", 0)?.path
        setting.setGeolocationDatabasePath(geolocationDir)//定位
        //监听各种事件
        view!!.findViewById<ProgressWebview>(R.id.x5_web_view).setOnWebViewListener(object : ProgressWebview.onWebViewListener {
            override fun onProgressChange(view: WebView?, newProgress: Int) {
                Timber.d("onProgressChange,progress = $newProgress")
            }

            override fun onPageFinish(view: WebView?) {
                Timber.d("onPageFinish")
            }

        })
    }

    /**
     * Called from initData and the menu refresh. A null or empty URL shows a toast, and no network
     * shows the notice and returns before touching the WebView. Otherwise the notice is hidden,
     * the URL loaded and cookies synced.
     */
    fun refreshView() {
        if (!TextUtils.isEmpty(map3dUrl)) {
            if(!NetworkCheckUtils.isConnected()){
                view!!.findViewById<TextView>(R.id.tv_network_error).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_network_error).setText(R.string.map_3d_no_network)
                return
            }
            view!!.findViewById<TextView>(R.id.tv_network_error).visibility = View.GONE
            view!!.findViewById<ProgressWebview>(R.id.x5_web_view).loadUrl(map3dUrl)
            // createInstance has to run before getInstance, or getInstance has no manager to
            // return.
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
        } else {
            ToastUtils.showErrorToast(R.string.no_3d_map)
        }
    }

    override fun initListener() {

        view!!.findViewById<Button>(R.id.btn_send).setOnClickListener {
            // isEmpty is true for null, so the later map3dUrl!! cannot throw here.
            if (!TextUtils.isEmpty(map3dUrl)) {
                val shareDialog: Map3DSendDialog = Map3DSendDialog()
                shareDialog.mapUrl = map3dUrl!!
                shareDialog.show(activity!!.supportFragmentManager)
            } else {
                ToastUtils.showErrorToast(R.string.map_3d_url_is_null)
            }
        }

        view!!.findViewById<Button>(R.id.btn_share).setOnClickListener {
            // Shares only this task with type 9, so shareTiles sets count_limit to "100" rather
            // than "1".
            shareTiles(api, 9, listOf(taskEntity))
        }

    }

    /**
     * 创建分享，已安装微信时通过微信发送，否则显示二维码
     */
    private fun shareTiles(api: IWXAPI, type: Int, tasks: List<TaskEntity>) {
        // The same text serves as the loading tip, the form's sub_title and the QR dialog title.
        val loadingMsg = Res.getString(R.string.data_manager_share_hd_map)
        val loading = QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(loadingMsg)
                .create()
        loading.show()
        object : CloudTask<String?>() {

            @Throws(IOException::class)
            override fun run(): String? {
                // The first request body names the current user as operator and lists one
                // TasksBean per task, holding only its uuid and name.
                val shareData = ShareData()
                val user = AccountManager.getInstance().user
                shareData.operatorName = user.name
                shareData.operatorUuid = user.guid
                shareData.type = type
                shareData.tasks = ArrayList()

                val taskBeans = ArrayList<ShareData.TasksBean>()
                for (task in tasks) {
                    val taskBean = ShareData.TasksBean()
                    taskBean.uuid = task.uuid
                    taskBean.name = task.name
                    taskBeans.add(taskBean)
                }
                shareData.tasks.addAll(taskBeans)


                val jsonType = "application/json".toMediaTypeOrNull()
                val body = RequestBody.create(jsonType, Gson().toJson(shareData))
                // A null body skips straight to return null; status 0 counts as success, and any
                // other status throws CloudApiException with the server message.
                val multiKeyResponse = GeoService.getApi().getShareGuid(body).execute().body()
                if (multiKeyResponse != null) {
                    if (multiKeyResponse.status == 0) {
                        // Only the single returned uuid is shared, sent in "keys" as a one-element
                        // JSON array.
                        val keys = listOf(multiKeyResponse.data.uuid)
                        //type=3 瓦片类型
                        var countLimit = "100"
                        // For example, type 99 gives "1", while the share button's type 9 keeps
                        // "100".
                        if (type == 99) {
                            countLimit = "1"
                        }
                        val shareBody = FormBody.Builder()
                                .add("type", "3")
                                .add("count_limit", countLimit)
                                .add("sub_title", loadingMsg)
                                .add("title", Res.getString(R.string.data_manager_hd_map_title))
                                .add("keys", JsonUtils.gson.toJson(keys))
                                .build()
                        // The second request sends the user's access token. Success here is status
                        // 200, not the 0 of the first step, and its data is the share id. A null
                        // message becomes an empty string in the exception.
                        val response = MobileAPI.getCloudService()
                                .getShareUid(AccountManager.getInstance().user.accessToken, shareBody)
                                .execute()
                                .body()
                        if (response != null) {
                            if (response.status == 200) {
                                return response.data
                            } else {
                                throw CloudApiException(response.status, if (response.message == null) "" else response.message)
                            }
                        }
                    } else {
                        throw CloudApiException(multiKeyResponse.status, multiKeyResponse.message)
                    }
                }
                // Reached when either response body is null; onSuccess then shows the
                // creation-failed toast.
                return null
            }

            override fun onSuccess(shareGuid: String?) {
                // The loading dialog closes before either outcome is shown.
                loading.dismiss()
                if (shareGuid != null) {
                    // With the app installed, the id is sent as a share message; otherwise a
                    // QRCodeDialog shows it, titled with the loading text.
                    if (api.isWXAppInstalled) {
                        WXUtils.sendShareMsg(api, shareGuid, type)
                    } else {
                        val dialog = QRCodeDialog()
                        dialog.shareGuid = shareGuid
                        dialog.setTitle(loadingMsg)
                        dialog.show(fragmentManager)
                    }
                } else {
                    ToastUtils.showToast(com.ralranix.geomatics.survey.utils.Res.getString(R.string.data_manager_create_share_failed))
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // An exception without a message only closes the dialog, with no toast.
                loading.dismiss()
                if (e.message != null) {
                    ToastUtils.showErrorToast(e.message!!)
                }
            }
        }.start()
    }

    override fun initData() {
        refreshView()
    }

    override fun onPause() {
        // The WebView is paused before the fragment and resumed before it, so page activity
        // follows the fragment's visibility.
        view!!.findViewById<ProgressWebview>(R.id.x5_web_view)?.onPause()
        super.onPause()
    }

    override fun onResume() {
        view!!.findViewById<ProgressWebview>(R.id.x5_web_view)?.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        // Destroyed together with the view, so each recreated view gets a fresh WebView from
        // initView.
        view!!.findViewById<ProgressWebview>(R.id.x5_web_view)?.destroy();
        super.onDestroyView()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Switches between the 2D and 3D views happen with no transition animation.
        return DefaultNoAnimator()
    }
}
