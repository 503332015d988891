/*
 * A FrameLayout with no behavior of its own; its three standard view constructors let it be
 * created in code or inflated from XML.
 */
package com.ralranix.agri.base.widget.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SimpleActionBar : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

}
