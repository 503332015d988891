/*
 * Hosts an in-app web page for the scanned device, built from the current user's access token and
 * the scanned serial number. initView sets an optional title from the web_title argument and
 * configures the web view. It then either builds the start URL and loads it, or shows an error
 * toast and leaves the screen when the token or serial is empty. The top bar's left image and the
 * system back button both go through onBackEvent. It steps back through web history but leaves the
 * screen instead of returning to the start page, and mUrl links the initial load to that check.
 */
package com.ralranix.deviceactivation.ui.fragment.devicedetail

import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.navigation.findNavController

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.smtt.sdk.WebBackForwardList
import com.tencent.smtt.sdk.WebHistoryItem
import com.tencent.smtt.sdk.WebSettings
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.widget.webview.ProgressWebview

class WebViewReceiveFragment(

) :
    BaseFragment<BaseViewModel>() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_web_view_test
    }

    override fun initView(view: View) {

        // The title is applied only for a non-empty web_title; otherwise the top bar's title is
        // left unchanged.
        if (arguments?.getString("web_title")?.isNotEmpty() == true) {
            arguments?.getString("web_title")?.let {
                requireView().findViewById<ActivationTopBar>(R.id.top_bar).setTitle(it)
            }
        }

        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener {
            onBackEvent()
        }

        // These settings are applied before the loadUrl call below, so the first page load already
        // runs with JavaScript and DOM storage on.
        requireView().findViewById<ProgressWebview>(R.id.web_view).run {
            val settings = this.settings
            settings.setAllowFileAccess(true)
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.useWideViewPort = true
            settings.setSupportMultipleWindows(false)
            settings.setAppCacheEnabled(true)
            settings.domStorageEnabled = true
            settings.javaScriptEnabled = true
            settings.setGeolocationEnabled(true)
            settings.setAppCacheMaxSize(Long.MAX_VALUE)
            settings.pluginState = WebSettings.PluginState.ON_DEMAND
        }

        // Both values come from shared state in ActivationUtil; a null mDeviceScanBean makes
        // serialNumber null, which takes the error branch.
        val token = ActivationUtil.mUser.accessToken
        val serialNumber = ActivationUtil.mDeviceScanBean?.serial_number

        if (token.isEmpty() || serialNumber.isNullOrEmpty()) {
            ToastUtils.showShort(ResUtil.getString(R.string.activate_data_error))
            requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                .popBackStack()
        } else {
            // The serial goes into a JSON params value and the token into a token query parameter
            // after the invoice API base; for serial SN1 and token T the tail reads
            // params={"sn":"SN1"}&token=T.
            mUrl = "${ActivationNetService.getInvoiceApiUrl()}/pm/v4/#/buyDetail?src=/wechat/v4/equipment/insurance/index&params={\"sn\":\"${serialNumber}\"}&token=${token}"

            requireView().findViewById<ProgressWebview>(R.id.web_view).loadUrl(mUrl)

        }

    }

    /**
     * Assigned in the success branch of initView and compared against history entries in
     * onBackEvent.
     */
    private lateinit var mUrl: String
    override fun onResume() {
        super.onResume()
        // The callback is bound to this fragment's lifecycle, so system back reaches onBackEvent
        // only while the fragment is at least started, and the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    LogUtils.i("handleOnBackPressed")
                    onBackEvent()
                }
            })

    }

    /**
     * Goes back one page when the previous history entry differs from mUrl. When that entry is
     * mUrl, or there is no web history, it pops the navigation back stack.
     */
    private fun onBackEvent() {
        if (requireView().findViewById<ProgressWebview>(R.id.web_view).canGoBack()) {
            val webBackForwardList: WebBackForwardList =
                requireView().findViewById<ProgressWebview>(R.id.web_view).copyBackForwardList()
            // If the previous entry is the start URL, back leaves the screen instead of returning
            // to the start page.
            if (webBackForwardList.currentIndex > 0) {
                // don't go back onto the start page
                val item: WebHistoryItem =
                    webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
                val url = item.url
                // The comparison is an exact string match against the URL loaded in initView.
                if (url != mUrl) {
                    requireView().findViewById<ProgressWebview>(R.id.web_view).goBack()
                } else {
                    requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                        .popBackStack()
                }
            }
        } else {
            // With no web history left, back leaves this screen.
            requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController()
                .popBackStack()
        }
    }

    /**
     * No view model class is supplied for this screen.
     */
    override fun providerVMClass(): Class<BaseViewModel>? {
        return null
    }
}
