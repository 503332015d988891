/*
 * Shows a web page inside this fragment's layout using AgentWeb, loading URL once when the view is
 * initialized. The fragment's lifecycle callbacks are passed on to the AgentWeb lifecycle so the
 * page pauses, resumes and is torn down with the view. Back presses walk the page's history first
 * and pop the fragment only when no history is left. The top bar gets a back button and title but
 * is then hidden, so leaving the page depends on the back handling.
 */
package com.ralranix.geomatics.survey.component.settings

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

class HelpWebFragment : BaseFragment() {

    lateinit var mAgentWeb: AgentWeb
    /**
     * Read only by go(URL) in initView, so it must be set before the view is created; later
     * changes do not reload the page.
     */
    var URL:String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_help
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            pop()
        }

        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("视频教程")
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).visibility = View.GONE

        // The web view is placed inside the web_view LinearLayout, filling it, with a progress bar
        // and an error layout for main-frame failures.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(requireView().findViewById<View>(R.id.web_view) as LinearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) //传入AgentWeb的父控件。
                .useDefaultIndicator(-1, 3)   // 使用默认进度条
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(URL)

    }


    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()

    }

    override fun onDestroyView() {
        // Tears down the web view with the fragment's view rather than the fragment, matching
        // where it was created.
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroyView()
    }

    /**
     * Returns true after popping when the web history has nothing left to go back to; also returns
     * true when the page consumed the back step.
     */
    override fun onBackPressedSupport(): Boolean {
        // back() returns false when the page has no history left to go back to.
        if (!mAgentWeb.back()) {
            pop()
            return true
        }

        return true
    }
}
