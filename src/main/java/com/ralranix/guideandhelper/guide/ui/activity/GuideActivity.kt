/*
 * Hosts the guide screen. initData initializes the Utils library with the application. initView
 * makes the status bar translucent, switches it to light mode and loads a GuideFragment into the
 * fl_home container of base_inset_layout. initListener does nothing.
 */
package com.ralranix.guideandhelper.guide.ui.activity

import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseActivity
import com.ralranix.guideandhelper.guide.ui.fragment.GuideFragment

class GuideActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.base_inset_layout
    }

    override fun initData() {
        Utils.init(application)
    }

    override fun initView(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        loadRootFragment(R.id.fl_home, GuideFragment())
    }
    override fun initListener() {

    }
}
