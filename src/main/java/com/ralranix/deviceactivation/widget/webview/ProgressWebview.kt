package com.ralranix.deviceactivation.widget.webview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * An X5 web view with a thin progress bar along its top edge that follows the page load and hides
 * when the page is complete.
 */
class ProgressWebview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private val progressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
        }

    init {
        val height = (3 * resources.displayMetrics.density + 0.5f).toInt()
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, height))
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                updateProgress(newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }
    }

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
