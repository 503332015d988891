/*
 * Installs its own chrome and page clients in init. Progress updates first move the bar and then
 * reach the listener, and the page finish reaches the listener after the default handling.
 * Replacing either client afterwards stops those calls.
 */
package com.ralranix.geomatics.data.ui.webview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * An X5 web view with a thin progress bar along its top edge; the page's load progress and its
 * finish are passed on to the listener set with setOnWebViewListener.
 */
class ProgressWebview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    interface onWebViewListener {
        fun onProgressChange(view: WebView?, newProgress: Int)
        fun onPageFinish(view: WebView?)
    }

    private var listener: onWebViewListener? = null

    /**
     * Horizontal style with a max of 100, matching the 0..100 progress the chrome client reports.
     */
    private val progressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
        }

    init {
        // 3 dp converted to pixels and rounded: at density 2.75 this is 3 × 2.75 + 0.5 = 8.75, so
        // 8 px.
        val height = (3 * resources.displayMetrics.density + 0.5f).toInt()
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, height))
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                updateProgress(newProgress)
                listener?.onProgressChange(view, newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                listener?.onPageFinish(view)
            }
        }
    }

    fun setOnWebViewListener(listener: onWebViewListener?) {
        this.listener = listener
    }

    /**
     * At 100 the bar is hidden without setting its value; the next page's first smaller progress,
     * e.g. 10, shows it again.
     */
    private fun updateProgress(progress: Int) {
        if (progress >= 100) {
            progressBar.visibility = View.GONE
        } else {
            if (progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = progress
        }
    }
}
