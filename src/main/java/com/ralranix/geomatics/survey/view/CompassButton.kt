/*
 * An ImageButton that draws its image rotated against a bearing and keeps a lock flag whose
 * changes are reported to a listener.
 */
package com.ralranix.geomatics.survey.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageButton

class CompassButton : ImageButton {



    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var bearing:Float = 0f

    fun setBearing(bearing: Float) {
        this.bearing = bearing
        invalidate()
    }

    private var locked:Boolean = false

    /**
     * Notifies the listener on every call, even when the value is unchanged, and does not redraw
     * the view.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
        listener?.onCompassLockChanged(locked)
    }

    fun isLocked(): Boolean = locked

    private var compassDrawable:Drawable? = null
    private var compassLockDrawable:Drawable? = null

    override fun onDraw(canvas: Canvas?) {
        canvas?.save()
        // Rotating by -bearing about the center turns the image counterclockwise, for example a
        // quarter turn left for bearing 90, so it counters the heading; restore undoes this before
        // later drawing.
        canvas?.rotate(-bearing, (width / 2).toFloat(),(height/2).toFloat())
        super.onDraw(canvas)
        canvas?.restore()
    }


    private var listener:OnLockChangedListener? = null

    fun setOnLockChangedListener(listener:OnLockChangedListener){
        this.listener = listener
    }

    interface OnLockChangedListener {
        fun onCompassLockChanged(locked:Boolean)
    }
}
