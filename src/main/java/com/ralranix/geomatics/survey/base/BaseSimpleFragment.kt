/*
 * Subclasses supply the layout id and fill in any of the three optional hooks.
 */
package com.ralranix.geomatics.survey.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Plain androidx fragment (no fragmentation stack) that inflates its layout and then runs
 * initView, initListener and initData once the view exists.
 */
abstract class BaseSimpleFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before listeners, and listeners before data loads; the hooks run again
        // each time the view is recreated, e.g. on return from the back stack.
        initView(savedInstanceState)
        initListener()
        initData()
    }
}
