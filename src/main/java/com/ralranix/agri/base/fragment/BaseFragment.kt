/*
 * Creates the kit and UI helper in onCreate and inflates the layout given by getLayoutId, then
 * calls initView, initListener and initData on the new view in that order. The root view consumes
 * every touch. On each resume it takes focus and turns a back-key press into a pop of the fragment
 * manager's back stack. safeUI defers UI work to the helper's handler while the fragment is added.
 */
package com.ralranix.agri.base.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ralranix.agri.common.impl.FragmentKitImpl
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IFragmentKit
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.UIHelper

/**
 * Fragment 基类。
 */
open class BaseFragment : Fragment() {
    lateinit var kit: IKit
        protected set
    protected lateinit var fragmentKit: IFragmentKit
    protected lateinit var uiHelper: UIHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kit = KitImpl(context!!)
        uiHelper = kit.uiHelper
        // Uses the manager this fragment was added to, not its child manager; fragmentManager!!
        // throws if the fragment is not attached.
        fragmentKit = FragmentKitImpl(fragmentManager!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to a bare View when the superclass returns null, so the touch listener below
        // always has a target.
        var view = super.onCreateView(inflater, container, savedInstanceState) ?: View(context)
        if (getLayoutId() > 0)
            view = inflater.inflate(getLayoutId(), container, false)

        // 解决Fragment 穿透效果
        view.setOnTouchListener { v, event -> true }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inflater = LayoutInflater.from(view.context)
        initView(inflater, view, savedInstanceState)
        initListener(inflater, view, savedInstanceState)
        initData(inflater, view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Repeated on every resume because key events reach this listener only while the view
        // holds focus.
        view?.run {
            isFocusableInTouchMode = true
            requestFocus()
            // Only the ACTION_DOWN of back pops, so its ACTION_UP does not pop a second time. All
            // other keys return false and continue to normal handling.
            setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    fragmentManager?.popBackStack()
                    true
                } else {
                    false
                }
            }
        }
    }

    @LayoutRes
    open fun getLayoutId(): Int = -1

    open fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // do nothing
    }

    open fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // do nothing
    }

    open fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // do nothing
    }

    /**
     * Drops the block if the fragment is detached either when posting or when the handler runs it.
     */
    fun safeUI(block: () -> Unit) {
        if (isAdded) {
            uiHelper.handler.post {
                if (isAdded) {
                    block.invoke()
                }
            }
        }
    }
}
