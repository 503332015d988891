/*
 * The fragment builds its own view instead of inflating a layout, so getLayoutId returns 0 and no
 * view model class is given. onCreateView makes the bar and the web view and keeps the web view in
 * webView. initView hands the root view to the subclass's initTopBar, turns on the web settings
 * and loads the subclass's URL. onDestroyView destroys the web view and drops the reference.
 */
package com.ralranix.deviceactivation.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.widget.webview.ProgressWebview

/**
 * A page that shows one web address under the title bar. Subclasses set up the bar in initTopBar
 * and name the address in getLoadUrl. The view is built in code: an ActivationTopBar with id
 * top_bar above a ProgressWebview.
 */
abstract class BaseWebViewFragment : BaseFragment<BaseViewModel>() {

    protected var webView: ProgressWebview? = null

    abstract fun initTopBar(view: View)

    abstract fun getLoadUrl(): String

    override fun getLayoutId(): Int = 0

    override fun providerVMClass(): Class<BaseViewModel>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Whatever view the base class returns is discarded and replaced by the one built here.
        super.onCreateView(inflater, container, savedInstanceState)
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val topBar = ActivationTopBar(context)
        // The fixed id lets initTopBar implementations find the bar with
        // findViewById(R.id.top_bar).
        topBar.id = R.id.top_bar
        // The bar is 48 dp tall, rounded to pixels; at density 1.33 that is 48 × 1.33 + 0.5 =
        // 64.34, truncated to 64 px.
        root.addView(
            topBar,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (48 * context.resources.displayMetrics.density + 0.5f).toInt()
            )
        )
        val web = ProgressWebview(context)
        // Height 0 with weight 1 gives the web view all the height left under the bar.
        root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        webView = web
        return root
    }

    override fun initView(view: View) {
        super.initView(view)
        initTopBar(view)
        // webView is null before onCreateView and after onDestroyView, and in that case the block
        // is skipped.
        webView?.run {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            // Loading comes after the settings so the first page already runs with script and DOM
            // storage on and is laid out at page width.
            loadUrl(getLoadUrl())
        }
    }

    override fun onDestroyView() {
        // Clearing the field after destroy means later webView?. calls skip the destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
