/*
 * Works like ExceptionHelperActivity, with the same layout and the same extra key, but without an
 * extra it opens MembershipExceptionsFragment as the list. A Solution passed under JUMP_TO_INDEX
 * skips the list and is shown in ExceptionDetailFragment.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.activity

import android.os.Bundle
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseActivity
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.fragment.ExceptionDetailFragment
import com.ralranix.guideandhelper.exceptionhelper.ui.fragment.MembershipExceptionsFragment

class MembershipHelperActivity : BaseActivity() {

    companion object {
        const val JUMP_TO_INDEX = "index"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exceptionhelper
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // The extra must be a Solution, or the cast below throws.
        val solution=intent?.getSerializableExtra(JUMP_TO_INDEX)
        if(solution!=null){
            loadRootFragment(R.id.fl_solutions, ExceptionDetailFragment().apply {
                this.solution=solution as Solution
            })
        }else{
            loadRootFragment(R.id.fl_solutions, MembershipExceptionsFragment())
        }

    }
}
