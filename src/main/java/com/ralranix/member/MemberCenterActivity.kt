/*
 * Shows the member center by hosting MemberCenterFragment as the root fragment in fl_main_root,
 * with a translucent light-mode status bar and the screen kept on.
 */
package com.ralranix.member

import android.os.Bundle
import android.view.WindowManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ralranix.member.base.BaseActivity
import com.ralranix.member.ui.MemberCenterFragment

class MemberCenterActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_member_center
    }

    /**
     * This is set only on first creation, so after a restore it stays unset and reading it would
     * throw.
     */
    private lateinit var memberCenterFragment: MemberCenterFragment

    override fun initView(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // On first creation a fresh fragment is created and loaded into the fl_main_root container
        // as the root.
        if (savedInstanceState == null) {
            memberCenterFragment = MemberCenterFragment()
            loadRootFragment(R.id.fl_main_root, memberCenterFragment)
        }
    }

}
