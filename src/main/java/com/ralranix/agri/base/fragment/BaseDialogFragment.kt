/*
 * Sets up the kit, its UI helper and a child-fragment kit in onCreate, then lets subclasses fill
 * three hooks. If getLayoutId returns a positive id, onCreateView hands that layout to
 * setContentView. onViewCreated then calls initView, initListener and initData in that order.
 */
package com.ralranix.agri.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ralranix.agri.common.impl.FragmentKitImpl
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IFragmentKit
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.UIHelper
import com.dorravia.support.design.dialog.XDialogFragment

open class BaseDialogFragment : XDialogFragment() {
    /**
     * Readable by anyone but set only inside this hierarchy; it is valid from onCreate on.
     */
    lateinit var kit: IKit
        protected set
    protected lateinit var fragmentKit: IFragmentKit
    protected lateinit var uiHelper: UIHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kit = KitImpl(context!!)
        uiHelper = kit.uiHelper
        // Built on childFragmentManager, so fragments it handles live inside this dialog, while
        // BaseFragment uses the manager it was added to.
        fragmentKit = FragmentKitImpl(childFragmentManager)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The default of -1 skips this and keeps the superclass view unchanged.
        if (getLayoutId() > 0)
            setContentView(inflater, getLayoutId())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val inflater = LayoutInflater.from(view.context)

        initView(inflater, view, savedInstanceState)
        initListener(inflater, view, savedInstanceState)
        initData(inflater, view, savedInstanceState)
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
     * Checking isAdded both before posting and when the message runs drops the block if the
     * fragment detached at either point.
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
