/*
 * Base fragment where each instance owns a UiLooper and close() pops the back stack.
 */
package com.xa.kit.widget.xrtk

import com.xa.kit.widget.xrtk.util.UiLooper
import com.ralranix.agri.base.fragment.BaseFragment

abstract class BaseXRTKFragment : BaseFragment() {
    val uiLooper = UiLooper()

    /**
     * Does nothing while fragmentManager is null, such as when the fragment is detached.
     */
    fun close() {
        fragmentManager?.popBackStack()
    }

}
