// Stand-in for the unserved AgentWeb library (com.just.agentweb): only what this app calls.
package com.just.agentweb

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A WebView put into a parent view, with a thin progress indicator along its top and an error
 * view shown in its place when the main page fails to load. Built with [with].
 */
class AgentWeb private constructor(
    private val webView: WebView,
    private val frame: FrameLayout
) {

    /** Forwards the host's lifecycle to the WebView. */
    class WebLifeCycle internal constructor(private val agentWeb: AgentWeb) {
        fun onResume() = agentWeb.webView.onResume()

        fun onPause() = agentWeb.webView.onPause()

        /** Stops loading, takes the WebView out of its parent and destroys it. */
        fun onDestroy() {
            val webView = agentWeb.webView
            webView.stopLoading()
            (agentWeb.frame.parent as? ViewGroup)?.removeView(agentWeb.frame)
            agentWeb.frame.removeAllViews()
            webView.destroy()
        }
    }

    val webLifeCycle = WebLifeCycle(this)

    /** Turns on what ordinary pages need (JavaScript, DOM storage, fit-to-width). */
    @SuppressLint("SetJavaScriptEnabled")
    fun ready(): AgentWeb {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        return this
    }

    fun go(url: String): AgentWeb {
        webView.loadUrl(url)
        return this
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    fun back(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    class AgentBuilder internal constructor(private val fragment: Fragment) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var indicatorColor = -1
        private var indicatorHeightDp = 0
        private var errorLayout = 0
        private var errorClickId = -1
        private var openOtherPageWays: DefaultWebClient.OpenOtherPageWays? = null
        private var interceptUnknownUrl = false

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): AgentBuilder = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** A progress line of [color] (-1: the default colour) and [heightDp] dp (<= 0: 2 dp). */
        fun useDefaultIndicator(@ColorInt color: Int, heightDp: Int): AgentBuilder = apply {
            indicatorColor = color
            indicatorHeightDp = heightDp
        }

        /** Shown when the main page fails; a click on [clickViewId] (-1: anywhere on it) reloads. */
        fun setMainFrameErrorView(@LayoutRes layoutRes: Int, @IdRes clickViewId: Int): AgentBuilder = apply {
            errorLayout = layoutRes
            errorClickId = clickViewId
        }

        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays): AgentBuilder = apply {
            openOtherPageWays = ways
        }

        /** Links with a scheme that no app handles are swallowed instead of loaded. */
        fun interceptUnkownUrl(): AgentBuilder = apply { interceptUnknownUrl = true }

        fun createAgentWeb(): AgentWeb {
            val context = fragment.requireContext()
            val parent = this.parent ?: throw IllegalStateException("AgentWeb needs a parent (setAgentWebParent)")
            val density = context.resources.displayMetrics.density

            val frame = FrameLayout(context)
            val webView = WebView(context)
            frame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            val indicator = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                progressTintList = ColorStateList.valueOf(if (indicatorColor == -1) DEFAULT_INDICATOR_COLOR else indicatorColor)
                visibility = View.GONE
            }
            val heightPx = ((if (indicatorHeightDp > 0) indicatorHeightDp else 2) * density + 0.5f).toInt()
            frame.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx))

            val errorView = if (errorLayout != 0) LayoutInflater.from(context).inflate(errorLayout, frame, false) else null
            errorView?.let {
                it.visibility = View.GONE
                frame.addView(it)
                val clickable = if (errorClickId == -1) it else it.findViewById(errorClickId) ?: it
                clickable.setOnClickListener { _ ->
                    errorView.visibility = View.GONE
                    webView.reload()
                }
            }

            var failed = false
            webView.webViewClient = DefaultWebClient(fragment.activity, openOtherPageWays, interceptUnknownUrl,
                object : DefaultWebClient.PageListener {
                    override fun onPageStarted() {
                        failed = false
                    }

                    override fun onPageFinished() {
                        if (!failed) errorView?.visibility = View.GONE
                    }

                    override fun onMainFrameError() {
                        failed = true
                        errorView?.visibility = View.VISIBLE
                    }
                })
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    indicator.progress = newProgress
                    indicator.visibility = if (newProgress in 0..99) View.VISIBLE else View.GONE
                }
            }

            parent.addView(frame, layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return AgentWeb(webView, frame)
        }

        private companion object {
            val DEFAULT_INDICATOR_COLOR = Color.parseColor("#1AAD19")
        }
    }

    companion object {
        /**
         * Only a Fragment is taken here; AgentWeb also has with(Activity).
         */
        @JvmStatic
        fun with(fragment: Fragment): AgentBuilder = AgentBuilder(fragment)
    }
}
