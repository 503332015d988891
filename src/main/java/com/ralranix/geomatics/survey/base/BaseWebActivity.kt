/*
 * Builds its one WebView in onCreate and passes the activity's resume, pause and destroy on to it;
 * subclasses only override getUrl.
 */
package com.ralranix.geomatics.survey.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Full-screen web page: a WebView that loads getUrl() and keeps following links inside itself.
 * Back goes back in the page history first.
 */
abstract class BaseWebActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, so every later lifecycle callback can use it.
     */
    private lateinit var webView: WebView

    /** The page to open; subclasses name theirs. */
    open fun getUrl(): String = "about:blank"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // JavaScript and DOM storage are on for the page; the wide viewport with overview mode
        // fits a page that is wider than the screen to the screen's width.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // getUrl is read once, after the view is in place.
        webView.loadUrl(getUrl())
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        // The page is paused before the activity is.
        webView.onPause()
        super.onPause()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy, while the activity still exists.
        webView.destroy()
        super.onDestroy()
    }
}
