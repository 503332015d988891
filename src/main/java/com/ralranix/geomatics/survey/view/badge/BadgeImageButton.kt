/*
 * An image button that draws a Badge over its normal content. Its color, size, number and
 * visibility properties all pass through to one private Badge. Setting them does not call
 * invalidate here, so a redraw must be triggered separately for changes to show.
 */
package com.ralranix.geomatics.survey.view.badge

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

class BadgeImageButton : AppCompatImageButton {
    private var badge = Badge()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // In the layout editor the badge is always drawn, forced into dot mode with a sample
        // number, so previews show it even when showBadge is false.
        if (badge.showBadge || isInEditMode) {
            if(isInEditMode){
                badge.mode = Badge.LITTLE_BADGE
                badge.badgeNumber = 999
            }
            badge.drawBadge(canvas, width.toFloat())
        }
    }

    var badgeColor: Int
        get() = badge.badgeColor
        set(color) {
            badge.badgeColor = color
        }


    var badgeSize: Int
        get() = badge.badgeSize
        set(size) {
            badge.badgeSize = size
        }


    var badgeNumber: Int
        get() = badge.badgeNumber
        set(number) {
            badge.badgeNumber = number
        }


    var isShowBadge: Boolean
        get() = badge.showBadge
        set(show) {
            badge.showBadge = show
        }


    /** The same flag as isShowBadge, under the name the dashboard uses. */
    var showBadge: Boolean
        /**
         * The JVM names are renamed because isShowBadge already generates a setShowBadge setter,
         * and this property's default accessors would clash with it.
         */
        @JvmName("showBadgeValue") get() = isShowBadge
        @JvmName("showBadgeAssign") set(value) { isShowBadge = value }
}
