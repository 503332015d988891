/*
 * Static help page for quick mode: it loads its layout, titles the top bar with the quick-mode
 * string and adds a back button.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

class FastModeHelpFragment : BaseFragment(){

    override fun getLayoutId(): Int {
        return R.layout.fragment_fast_mode_help
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(getString(R.string.surveymain_title_quick_mode))
        // The added back button pops this fragment off the stack.
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            pop()
        }
    }
}
