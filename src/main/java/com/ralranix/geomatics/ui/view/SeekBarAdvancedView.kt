/*
 * Wraps a SeekBar with two trim buttons and text labels, mapping integer progress to a double
 * value as min + progress * step. Setting min, max or step recomputes the SeekBar's maximum.
 * Setting min or max also refreshes its range label and, after the first assignment, reports the
 * current value through onValueChanged. Dragging calls onValueChanging on each progress change and
 * onValueChanged on release, and shows the min/max labels only while touched. The trim buttons
 * move one step, and all label text comes from the listener's onTextFormat.
 */
package com.ralranix.geomatics.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralranix.geomatics.R

class SeekBarAdvancedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var seekBar: SeekBar
    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton
    private lateinit var tvTextTop: TextView
    private lateinit var tvMin: TextView
    private lateinit var tvMax: TextView
    private lateinit var tvUnit: TextView
    private var isShowRange = false

    private var listener: OnSeekBarAdvancedListener? = null

    var min: Double = 0.0
        set(value) {
            // The first assignment never notifies, so initial setup stays quiet. The reported
            // value shifts with min because progress stays put: with progress 4 and step 0.5, min
            // 0 gives 2.0, and min 1 gives 3.0.
            val notify = field != value && !firstSetMin
            firstSetMin = false

            field = value
            updateSeekBar()
            tvMin.text = listener?.onTextFormat(value)
            if (notify) {
                listener?.onValueChanged(this.value)
            }
        }
    var max: Double = 10.0
        set(value) {
            val notify = field != value && !firstSetMax
            firstSetMax = false
            field = value
            updateSeekBar()
            if (notify) {
                listener?.onValueChanged(this.value)
            }
            tvMax.text = listener?.onTextFormat(value)
        }
    /**
     * Changing step rescales the range without moving progress, so value changes silently:
     * progress 4 reads 2.0 at step 0.5 and 4.0 at step 1.
     */
    var step: Double = 0.5
        set(value) {
            field = value
            updateSeekBar()
        }

    private var firstSetMax = true
    private var firstSetMin = true

    init {
        // Passing this as the root attaches the inflated layout to this FrameLayout, so view is
        // this view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.survey_lib_widget_seekbar, this)
        initView(view)
        initListener()
        setShowRange(false)
    }

    private fun initView(view: View) {
        seekBar = view.findViewById(R.id.seekbar)
        btnLeft = view.findViewById(R.id.btn_left)
        btnRight = view.findViewById(R.id.btn_right)
        tvTextTop = view.findViewById(R.id.tv_text_top)
        tvMin = view.findViewById(R.id.tv_min)
        tvMax = view.findViewById(R.id.tv_max)
        tvUnit = view.findViewById(R.id.tv_unit)
    }

    private fun initListener() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for programmatic progress changes too, since fromUser is ignored, including
            // those from the value setter and the trim buttons.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onValueChanging(convert(progress))
                updateTopText()
                Log.d(TAG, "progress: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.let {
                    tvMin.text = it.onTextFormat(min)
                    tvMax.text = it.onTextFormat(max)
                }
                setShowRange(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setShowRange(false)
                listener?.onValueChanged(convert(this@SeekBarAdvancedView.seekBar.progress))
            }

        })

        btnLeft.setOnClickListener {
            onTrimClicked(-1)
        }

        btnRight.setOnClickListener {
            onTrimClicked(1)
        }
    }

    private fun updateTopText() {
        val params = tvTextTop.layoutParams as ConstraintLayout.LayoutParams
        // Places the top label in proportion to the value: min 0, max 10 and value 2.5 give a bias
        // of 0.25. An empty range centres it and avoids dividing by zero.
        params.horizontalBias = if (max - min == 0.0) 0.5f else ((value - min) / (max - min)).toFloat()

        tvTextTop.text = formatValue(value)
        tvTextTop.layoutParams = params
    }

    fun formatValue(value: Double): String {
        return listener?.onTextFormat(value) ?: ""
    }

    fun setShowRange(flag: Boolean) {
        isShowRange = flag
        if (flag) {
            tvMin.visibility = View.VISIBLE
            tvMax.visibility = View.VISIBLE
        } else {
            tvMin.visibility = View.GONE
            tvMax.visibility = View.GONE
        }
    }

    private fun onTrimClicked(diff: Int) {
        val oldV = seekBar.progress
        // Progress is clamped to 0..max, so at either end it does not move and no change is
        // reported.
        seekBar.incrementProgressBy(diff)
        if (seekBar.progress != oldV) {
            listener?.onValueChanged(value)
        }
    }

    /**
     * Reading is quantised to steps. Setting does not call onValueChanged, though onValueChanging
     * still fires if progress moves.
     */
    var value: Double
        get() {
            return convert(seekBar.progress)
        }
        set(value) {
            seekBar.progress = convertBack(value)
            updateTopText()
        }


    fun setTopText(text: String) {
        tvTextTop.text = text
    }

    private fun convert(progress: Int): Double {
        return (progress * this.step) + min
    }

    // Adds half a step before truncating to land on the nearest step
    fun convertBack(value: Double): Int {
        // With min 0 and step 0.5, the value 1.3 gives 2.6 + 0.5 = 3.1, which truncates to 3 and
        // reads back as 1.5.
        return ((value - min) / step + 0.5).toInt()
    }

    private fun updateSeekBar() {
        // A zero step would divide by zero, so the old maximum is kept.
        if (step == 0.0) return
        // Truncates a partial last step: min 0, max 10 and step 3 give a maximum of 3, so the top
        // value is 9.
        seekBar.max = ((max - min) / step).toInt()
    }

    fun setUnitText(unitText: String) {
        tvUnit.text = unitText
    }

    fun setListener(listener: OnSeekBarAdvancedListener) {
        this.listener = listener
    }

    fun getListener(): OnSeekBarAdvancedListener? {
        return listener
    }

    /**
     * Passes the enabled state to the child controls explicitly so the bar and buttons stop taking
     * input.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        seekBar.isEnabled = enabled
        btnLeft.isEnabled = enabled
        btnRight.isEnabled = enabled
    }

    /**
     * If onTextFormat returns null, or no listener is set, the labels are left empty.
     */
    interface OnSeekBarAdvancedListener {
        fun onValueChanging(value: Double)
        fun onValueChanged(value: Double)
        fun onTextFormat(value: Double): String?
    }

    companion object {
        private const val TAG = "SeekBarAdvancedView"
    }
}
