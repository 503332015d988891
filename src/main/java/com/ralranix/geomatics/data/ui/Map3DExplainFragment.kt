/*
 * Static explanation screen for 3D maps. Both the top bar's close button and the system back press
 * pop the fragment.
 */
package com.ralranix.geomatics.data.ui

import android.os.Bundle
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_map_3d_explain.*

class Map3DExplainFragment : BaseFragment() {
    val TAG = javaClass.simpleName;
    override fun getLayoutId(): Int = R.layout.fragment_map_3d_explain;

    override fun initView(savedInstanceState: Bundle?) {
        topbar.setTitle(R.string.map_3d_explain_title);
        val addLeftBackImageButton = topbar.addLeftBackImageButton()
        // Replaces the default back arrow with a close icon; the click still pops.
        addLeftBackImageButton.setImageResource(R.mipmap.ic_close)
        addLeftBackImageButton.setOnClickListener {
            pop();
        }
    }

    override fun onBackPressedSupport(): Boolean {
        pop();
        // True tells the host that the back press was consumed.
        return true;
    }
}
