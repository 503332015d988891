/*
 * Base for popups whose content comes from a subclass layout. The constructor inflates
 * getLayoutID(), measures the result, lets initView bind views, and then wraps it in a focusable
 * PopupWindow. Because all of this runs during construction, subclass overrides of getLayoutID and
 * initView run before the subclass's own fields are initialized. show then places the popup below
 * an anchor view.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.ralranix.agri.rtkbasesetting.R

abstract class BasePopupWindow(context: Context) {
    protected lateinit var mContext: Context
    protected lateinit var mPopupWindow: PopupWindow

    abstract fun getLayoutID(): Int

    private var pop_width = 0
    private var pop_height = 0

    init {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        val inflater = LayoutInflater.from(mContext)
        val contextView = inflater.inflate(getLayoutID(), null)
        // Measured without constraints, so pop_width and pop_height hold the content's natural
        // size.
        contextView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        ) // 测量popupWindow的宽高
        pop_width = contextView.measuredWidth
        pop_height = contextView.measuredHeight
        initView(contextView)
        mPopupWindow = PopupWindow(
            contextView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        /**
         * 获取焦点
         */
        mPopupWindow.isFocusable = true
        // Together with focus, this lets a touch outside the window dismiss it.
        mPopupWindow.isOutsideTouchable = true
    }

    internal abstract fun initView(contextView: View)

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    fun show(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val padding =  view.context.resources.getDimensionPixelSize(R.dimen.rtkbasesetting_margin)
        // Shifts the popup left by two margins and down by one, aligned to the anchor's end edge.
        // For example, a 16px margin gives offsets x -32 and y 16.
        mPopupWindow.showAsDropDown(view,-padding*2,padding,Gravity.BOTTOM or Gravity.END)
    }

}
