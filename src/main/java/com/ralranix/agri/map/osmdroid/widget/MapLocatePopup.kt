/*
 * Shows a row of icon buttons in a popup placed just left of an anchor view. Items are queued with
 * chained addItem calls; show then builds a fresh layout from them, measures it to compute the
 * position and keeps the popup so dismiss can close it.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.view.ContextThemeWrapper
import com.xa.xdk.R
import kotlin.math.abs

class MapLocatePopup {

    data class Item(var id: Int, var icon: Int, var action: () -> Unit)

    private var popHeight: Int = 0
    private var popWidth: Int = 0
    val items = mutableListOf<Item>()
    private var popupWindow: PopupWindow? = null

    /**
     * Returns this for chaining; items added after show appear only on the next show.
     */
    fun addItem(id: Int, icon: Int, action: () -> Unit): MapLocatePopup {
        items.add(Item(id, icon, action))
        return this
    }

    fun show(snapTarget: View) {
        val context = snapTarget.context
        val location = IntArray(2)
        snapTarget.getLocationOnScreen(location)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.setBackgroundResource(R.drawable.bg_80_40_square)
        val density = context.resources.displayMetrics.density

        items.forEach {
            val button = ImageButton(ContextThemeWrapper(context, R.style.Base_Button_Transparent), null, 0)
            // 32 dp in pixels; at density 2.0 each button is 64 px square.
            val size = (32 * density).toInt()
            button.layoutParams = ViewGroup.LayoutParams(size, size)
            button.setImageResource(it.icon)
            button.setOnClickListener { _-> it.action.invoke() }
            layout.addView(button)
        }

        // Unconstrained measuring gives the row's natural size before display, which the x offset
        // needs: a target at x 500 and a 128 px wide row put the popup at x 372.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popWidth = layout.measuredWidth
        popHeight = layout.measuredHeight

        val popup = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isFocusable = true
        popup.isOutsideTouchable = true

        // Place the popup to the left of the target, vertically aligned with it
        popup.showAtLocation(
                snapTarget,
                Gravity.NO_GRAVITY,
                location[0] - popWidth,
                location[1] - abs(snapTarget.height / 2 - popHeight / 2)
        )
        popupWindow = popup
    }

    fun dismiss() {
        // Closes only the most recently shown popup; before any show it does nothing.
        popupWindow?.dismiss()
    }
}
