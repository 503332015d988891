package com.ralranix.member.base

import android.os.Bundle
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of the member module's activities: subclasses supply a layout id and build their content
 * in initView, which onCreate calls once the layout is set.
 */
abstract class BaseActivity : SupportActivity() {

    /**
     * Ids of zero or below set no layout; initView then builds the content itself.
     */
    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
        initView(savedInstanceState)
    }
}
