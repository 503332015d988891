/*
 * Gives every activity built on it the same helper objects and a fixed setup order. onCreate
 * builds kit from the application context, takes uiHelper from it and wraps the support fragment
 * manager in fragmentKit. It sets the content view when getLayoutId returns a positive id, then
 * calls initView, initListener and initData in that order, so all helpers exist before any hook
 * runs.
 */
package com.ralranix.agri.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ralranix.agri.common.impl.FragmentKitImpl
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IFragmentKit
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.UIHelper

open class BaseActivity : AppCompatActivity(){

    lateinit var kit : IKit
        protected set
    protected lateinit var fragmentKit : IFragmentKit
    protected lateinit var uiHelper : UIHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kit = KitImpl(applicationContext)
        uiHelper = kit.uiHelper
        fragmentKit = FragmentKitImpl(supportFragmentManager)
        val layout = getLayoutId()
        // The default -1 skips setContentView, leaving the subclass to set its own content.
        if(layout > 0) {
            setContentView(layout)
        }
        initView(savedInstanceState)
        initListener(savedInstanceState)
        initData(savedInstanceState)
    }

    open fun getLayoutId():Int = -1

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initListener(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

}
