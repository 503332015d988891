/*
 * Shows a layout under a top bar titled from resources, and calls pop() both from the bar's back
 * button and on a back press.
 */
package com.ralranix.member.ui.dataservice

import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment

class MemberRightsFragment:BaseFragment() {

    override fun getLayoutId(): Int  = R.layout.fragment_member_rights

    override fun initView(savedInstanceState: Bundle?) {
         // view!! requires initView to run once the fragment's view exists; earlier it throws.
         view!!.findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            pop()
        }
        view!!.findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(R.string.member_rights_title)
    }


    override fun onBackPressedSupport(): Boolean {
        pop()
        // Returning true reports the back press as handled after pop().
        return true
    }


}
