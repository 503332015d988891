package com.ralranix.guideandhelper.guide.ui.popup

import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup window as large as the screen, drawn over the status bar too; the caller sets its
 * content view and animation.
 */
class FullPopup : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    init {
        isClippingEnabled = false
    }
}
