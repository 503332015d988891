/*
 * Base fragment built on the Fragmentation library's SupportFragment. Subclasses pick a layout and
 * fill in hooks. Once the view exists, initView, initListener and initSubscribe run in that order,
 * and initData runs after a 250 ms delay through the handler. Every transition uses the slide
 * animations, and onDestroy drops all pending handler work.
 */
package com.ralranix.member.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralranix.member.R

import me.yokeyword.fragmentation.SupportFragment
import me.yokeyword.fragmentation.anim.FragmentAnimator

open abstract class BaseFragment : SupportFragment() {

    /**
     * Created lazily on first access, which in this class is onViewCreated, so it binds to the
     * looper of the thread that first touches it.
     */
    val handler: Handler by lazy { Handler() }

    val requestDelayed: Long = 250

    open fun initData() {}

    open fun initSubscribe() {}

    open fun getLayoutId() = -1

    open fun initListener() {}

    open fun initView(savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View? = super.onCreateView(inflater, container, savedInstanceState)
        // The default -1, or 0, keeps the view from super; only a positive layout id replaces it
        // with a freshly inflated layout.
        if (getLayoutId() > 0) {
            view =
                inflater.inflate(getLayoutId(), container, false)
        }
        // A clickable root consumes taps, so they don't fall through to views beneath this
        // fragment's view.
        view?.isClickable = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initListener()
        initSubscribe()
        // The delay lets the view settle before data loads; if the fragment is destroyed first,
        // onDestroy removes this pending call.
        handler.postDelayed({ initData() }, requestDelayed)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(
            R.anim.slide_in_right,
            R.anim.slide_out_right,
            R.anim.slide_in_left,
            R.anim.slide_out_left
        )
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
        // Passing null removes every callback and message on this handler, including a delayed
        // initData that has not run yet.
        handler.removeCallbacksAndMessages(null)
    }

}
