/*
 * Fragment base built on the fragmentation library: it inflates the subclass layout and runs the
 * init hooks once the view exists. It defers initData by requestDelayed milliseconds through a
 * lazily created handler. Any callback still pending on that handler is removed in onDestroy, so a
 * delayed initData that has not yet run is dropped.
 */
package com.ralranix.geomatics.ui.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.ralranix.geomatics.R
import me.yokeyword.fragmentation.SupportFragment
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class BaseFragment : SupportFragment() {
    open fun getLayoutId(): Int = -1
    open fun initView(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initData() {}
    open fun initSubscribe() {}
    val handler: Handler by lazy {
        Handler()
    }

    val requestDelayed = 250L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = super.onCreateView(inflater, container, savedInstanceState)
        // Without a positive layout id, the view returned by super is kept.
        if (getLayoutId() > 0)
            view = inflater.inflate(getLayoutId(), container, false)
        // A clickable root consumes touches, so taps do not fall through to a fragment stacked
        // beneath this one.
        view?.isClickable = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initListener()
        initSubscribe()
        // Load data after a short delay so the transition animation is not interrupted
        handler.postDelayed({ initData() }, requestDelayed)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // 设置自定义动画
        return FragmentAnimator(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left)
    }

    open fun close() {
        pop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.setOnTouchListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    inline fun <reified T : BaseViewModel> getViewModel(): T {
        return ViewModelProviders.of(this).get(T::class.java)
    }
}
