/*
 * Chooses what the exception help screen opens on and loads it as the root fragment in
 * fl_solutions. When the launching intent carries an extra under JUMP_TO_INDEX, that extra is
 * shown directly in ExceptionDetailFragment; without it the ExceptionsFragment list is loaded.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.activity

import android.os.Bundle
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseActivity
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import com.ralranix.guideandhelper.exceptionhelper.ui.fragment.ExceptionDetailFragment
import com.ralranix.guideandhelper.exceptionhelper.ui.fragment.ExceptionsFragment

class ExceptionHelperActivity : BaseActivity() {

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

        // Any extra under this key must be a Solution, because the cast below throws otherwise.
        val solution=intent?.getSerializableExtra(JUMP_TO_INDEX)
        if(solution!=null){
            loadRootFragment(R.id.fl_solutions, ExceptionDetailFragment().apply {
                this.solution=solution as Solution
            })
        }else{
            loadRootFragment(R.id.fl_solutions, ExceptionsFragment())
        }

    }
}
