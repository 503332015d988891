/*
 * Hosts a TBS SDK web view that loads a fixed page with zoom, DOM storage, geolocation and
 * multiple windows turned on, and it passes the activity's pause and resume on to the view.
 */
package com.ralranix.geomatics.survey

import android.os.Bundle
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ralranix.geomatics.ui.base.BaseActivity
import timber.log.Timber

class TBSWebActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_tbsweb
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Every setting below goes onto this one view's WebSettings; later lookups find the same
        // view by id.
        val settings = findViewById<WebView>(R.id.wv_task).settings
        settings.allowFileAccess = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(true)


        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        // App cache and DOM storage are enabled, but this cacheMode makes each load skip the HTTP
        // cache and fetch from the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.wv_task).loadUrl("http://debugtbs.qq.com")
        Timber.d("监控界面加载的url为: "+"http://debugtbs.qq.com")
    }



    override fun onResume() {
        super.onResume()
        // Passing lifecycle calls on lets the web view pause its processing while the activity is
        // in the background and resume it afterwards.
        findViewById<WebView>(R.id.wv_task).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.wv_task).onPause()
    }



}
