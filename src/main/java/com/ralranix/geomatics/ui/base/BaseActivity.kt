/*
 * Gives activities a fixed startup order: onCreate sets the layout if a subclass supplies one,
 * keeps the screen on, then calls the init hooks in the order view, listener, subscribe, data.
 */
package com.ralranix.geomatics.ui.base

import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity() {
    open fun getLayoutId(): Int = -1
    open fun initView(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initData() {}
    open fun initSubscribe() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default of -1 fails this check, so a subclass that does not override getLayoutId
        // gets no content view here.
        if (getLayoutId() > 0) setContentView(getLayoutId())
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initView(savedInstanceState)
        initListener()
        initSubscribe()
        initData()
    }

    inline fun <reified T : BaseViewModel> getViewModel(): T {
        return ViewModelProviders.of(this).get(T::class.java)
    }
}
