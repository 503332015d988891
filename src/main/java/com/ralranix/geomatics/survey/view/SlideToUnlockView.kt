/*
 * Turns a seek bar into a slide-to-unlock control. init inflates the layout, applies the styled
 * text, thumb and track, and installs a touch filter and a change listener on the seek bar. A drag
 * may begin only on the thumb, and the label fades as progress grows. Releasing below 100 animates
 * the bar back to 0, while releasing at 100 calls the unlock listener and leaves the thumb there
 * until reset. An optional tracking listener hears touch down, touch up and each arrival at 100.
 */
package com.ralranix.geomatics.survey.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.ralranix.geomatics.survey.R

class SlideToUnlockView : RelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Kotlin runs the property initializers before this body, so the references that init assigns
     * are not reset to null afterwards.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private var label: TextView? = null
    private var seekbar: SeekBar? = null
    private var background: View? = null
    private var listener: OnUnlockListener? = null
    private var track: Drawable? = null
    private var thumbWidth: Int = 0

    private fun init(context: Context, attrs: AttributeSet?) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.widget_slidetounlock_lt, this, true)
        label = (findViewById<View>(R.id.slider_label) as TextView?)
        seekbar = findViewById<View>(R.id.slider_seekbar) as SeekBar?
        background = findViewById(R.id.slider_bg)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SlideToUnlockView)
        val text = ta.getString(R.styleable.SlideToUnlockView_unlock_text)
        var thumb = ta.getDrawable(R.styleable.SlideToUnlockView_unlock_thumb)
        // Without a thumb attribute a bundled mipmap is used, so thumb is not null below.
        if (thumb == null) thumb = resources.getDrawable(R.mipmap.slidetounlock_thumb)
        track = ta.getDrawable(R.styleable.SlideToUnlockView_unlock_track)
        ta.recycle()
        // Padding and thumbOffset are set to 0 below, so at progress 0 the thumb spans x from 0 to
        // thumbWidth, and the touch filter relies on that.
        thumbWidth = thumb!!.intrinsicWidth
        if (track != null) {
            @Suppress("DEPRECATION")
            background!!.setBackgroundDrawable(track)
        }
        if (text != null) {
            label!!.text = text
        }
        label!!.setPadding(0, 0, 0, 0)
        // The layout editor gets only the text and background; the thumb and both listeners are
        // skipped there.
        if (isInEditMode) {
            return
        }
        seekbar!!.thumb = thumb
        seekbar!!.setPadding(0, 0, 0, 0)
        seekbar!!.thumbOffset = 0
        seekbar!!.setOnTouchListener(object : OnTouchListener {
            // Set when a gesture starts outside the thumb; such gestures are swallowed.
            private var isInvalidMove = false
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A down beyond the thumb's width is consumed, so the seek bar never jumps
                        // to a tapped spot on the track. The moves and the up that follow return
                        // the same flag, so the whole gesture is swallowed.
                        isInvalidMove = event.x > thumbWidth
                        return isInvalidMove
                    }
                    MotionEvent.ACTION_UP ->
                        return isInvalidMove
                    MotionEvent.ACTION_MOVE -> return isInvalidMove
                }
                // Other actions, such as cancel, pass through to the seek bar.
                return false
            }
        })
        seekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Each progress step removes 2% opacity, so progress 25 gives 0.5 and the label is
                // fully transparent at 50.
                label!!.alpha = 1 - progress * 0.02f
                // This fires on every change that lands at 100, before the finger is lifted.
                if (seekBar.progress == 100 && mOnTrackingTouchListener != null) {
                    mOnTrackingTouchListener!!.onTouchEnd()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mOnTrackingTouchListener != null) {
                    mOnTrackingTouchListener!!.onTouchDown()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.progress < 100) {
                    // The animator drives the progress setter, so onProgressChanged runs on each
                    // frame and the label fades back in.
                    val anim = ObjectAnimator.ofInt(seekBar, "progress", 0)
                    anim.interpolator = AccelerateDecelerateInterpolator()
                    anim.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                    anim.start()
                } else {
                    if (listener != null) listener!!.onUnlock()
                }
                // onTouchUp follows onUnlock, whether or not the slide reached the end.
                if (mOnTrackingTouchListener != null) {
                    mOnTrackingTouchListener!!.onTouchUp()
                }
            }
        })
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The ?. calls skip the children if this runs before init has found them.
        seekbar?.isEnabled = enabled
        label?.isEnabled = enabled
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isInEditMode) {
            return
        }
        val lps = layoutParams
        // Only a wrap-content height resizes the background. seekbar.height is the size from the
        // seek bar's last layout, and 3 dp is added to it.
        if (lps.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            val bgLps = background!!.layoutParams
            bgLps.height = seekbar!!.height + fromDpToPx(3)
        }
    }

    fun fromDpToPx(dp: Int): Int {
        val r = resources
        // At a density of 2.0, 3 dp gives 6.0 px; toInt drops any fraction.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics)
        return px.toInt()
    }

    interface OnUnlockListener {
        fun onUnlock()
    }

    fun setOnUnlockListener(listener: OnUnlockListener?) {
        this.listener = listener
    }

    fun setText(resId: Int) {
        label!!.setText(resId)
    }

    fun reset() {
        // This jumps without animation, and onProgressChanged restores the label to full opacity.
        seekbar!!.progress = 0
    }

    interface OnTrackingTouchListener {
        fun onTouchDown()
        fun onTouchUp()
        fun onTouchEnd()
    }

    private var mOnTrackingTouchListener: OnTrackingTouchListener? = null

    fun setOnTrackingTouchListener(onTrackingTouchListener: OnTrackingTouchListener) {
        this.mOnTrackingTouchListener = onTrackingTouchListener
    }
}
