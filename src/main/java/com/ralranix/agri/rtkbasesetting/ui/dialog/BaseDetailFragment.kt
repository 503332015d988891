/*
 * Base fragment whose onUpdate hook does nothing unless a subclass overrides it.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import com.ralranix.agri.base.fragment.BaseFragment

abstract class BaseDetailFragment : BaseFragment() {
    open fun onUpdate(now: Long) {}
}
