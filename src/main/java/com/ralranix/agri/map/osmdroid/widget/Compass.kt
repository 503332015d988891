/*
 * An ImageButton that draws its image rotated by bearing around its own centre and reports lock
 * changes to one listener. Setting bearing redraws only when the value changes; setting isLocked
 * notifies the listener on every assignment.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageButton

/**
 * 罗盘
 */
class Compass : ImageButton, MapWidget {
    private var listener: OnLockChangedListener? = null

    /** 方向 */
    var bearing = 0F
        set(value) {
            // Skips invalidate() when the bearing is unchanged, so repeated identical updates
            // cause no redraw.
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /** 锁定状态，变化时通知监听器 */
    var isLocked = false
        set(value) {
            // There is no equality check here, so assigning the same value again still calls the
            // listener.
            field = value
            listener?.onCompassLockChanged(field)
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        // save and restore keep the rotation limited to this draw; the angle is in degrees, about
        // the point (width/2, height/2).
        canvas?.save()
        canvas?.rotate(bearing, (width / 2).toFloat(), (height / 2).toFloat())
        super.onDraw(canvas)
        canvas?.restore()
    }

    fun setOnLockChangedListener(listener: OnLockChangedListener) {
        this.listener = listener
    }

    interface OnLockChangedListener {
        fun onCompassLockChanged(locked: Boolean)
    }
}
