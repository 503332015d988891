// Stand-in for the unserved AgentWeb library (com.just.agentweb): only what this app calls.
package com.just.agentweb

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebViewClient of an [AgentWeb]: web pages (http, https, file, data, about, javascript)
 * load in the WebView; a link to another app's scheme is handed to that app, unless
 * [OpenOtherPageWays.DISALLOW] forbids it; a scheme no app handles is swallowed when
 * `interceptUnknownUrl` is set. Main-frame load errors are reported to the AgentWeb.
 */
class DefaultWebClient internal constructor(
    private val activity: Activity?,
    private val openOtherPageWays: OpenOtherPageWays?,
    private val interceptUnknownUrl: Boolean,
    private val pages: PageListener
) : WebViewClient() {

    /** How links to other apps are treated. */
    enum class OpenOtherPageWays {
        /** Never leave the WebView for another app. */
        DISALLOW
    }

    internal interface PageListener {
        fun onPageStarted()
        fun onPageFinished()
        fun onMainFrameError()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        handle(request.url)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handle(Uri.parse(url))

    private fun handle(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme in WEB_SCHEMES) return false
        // This stub knows only DISALLOW; AgentWeb's OpenOtherPageWays also offers DERECT and ASK.
        if (openOtherPageWays == OpenOtherPageWays.DISALLOW) return true
        val host = activity
        if (host != null) {
            val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
            if (intent.resolveActivity(host.packageManager) != null) {
                try {
                    host.startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    // falls through to the unknown-scheme rule
                }
            }
        }
        return interceptUnknownUrl
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pages.onPageStarted()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        pages.onPageFinished()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) pages.onMainFrameError()
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        @Suppress("DEPRECATION")
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (failingUrl == null || failingUrl == view.url) pages.onMainFrameError()
    }

    private companion object {
        val WEB_SCHEMES = setOf("http", "https", "file", "data", "about", "javascript")
    }
}
