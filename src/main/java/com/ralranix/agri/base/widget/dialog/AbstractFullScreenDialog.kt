/*
 * A full-screen variant of AbstractDialog: it sets both sizes to MATCH_PARENT so onStart fills the
 * screen, and it calls initView once the view exists so subclasses can set up their views.
 */
package com.ralranix.agri.base.widget.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

//全屏的基础类
abstract class AbstractFullScreenDialog : AbstractDialog() {
    //对话框的宽度
    override var dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT

    //对话框的高度
    override var dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    /**
     * 初始化View
     */
    open fun initView(view: View, savedInstanceState: Bundle?) {

    }

}
