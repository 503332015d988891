package com.ralranix.member.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A full-screen web page: subclasses give the address in getUrl. Links open inside the page, and
 * back steps through the page's history before leaving the activity.
 */
abstract class BaseWebActivity : BaseActivity() {

    private lateinit var webView: WebView

    abstract fun getUrl(): String

    override fun getLayoutId(): Int = -1

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        webView = WebView(this)
        // The served pages are script-driven single-page apps (their routes sit after a '#').
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(
            webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView.loadUrl(getUrl())
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
