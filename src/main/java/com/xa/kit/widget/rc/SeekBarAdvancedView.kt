/*
 * A stepped slider that maps the SeekBar's integer progress onto a decimal range, where value =
 * min + progress × step and the bar's maximum is (max − min) / step. Changing max, step or min
 * rebuilds the bar's range but keeps the raw progress, so the value can shift. Dragging reports
 * each move through onValueChanging and the final value through onValueChanged, and a trim button
 * reports only when it actually moves the bar.
 */
package com.xa.kit.widget.rc

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import com.xa.xdk.R

class SeekBarAdvancedView : FrameLayout {

    private var isShowRange: Boolean = false
    private var min = 0.0
    /**
     * The bar's range is rebuilt before reporting, so a smaller max clamps the progress: with min
     * 0, step 0.5 and progress 15, changing max from 10 to 5 gives a bar max of 10 and reports
     * 5.0.
     */
    var max = 10.0
        set(value) {
            // The first assignment never notifies the listener; later changes do, but only when
            // the value differs. The value reported is computed after the bar takes the new max.
            val changed = field != value && !firstSetMax
            firstSetMax = false
            field = value
            updateSeekBar()
            if (changed) {
                listener?.onValueChanged(getValue())
            }
            tvMax.text = listener?.onTextFormat(field)
        }
    /**
     * Only the bar's range is rebuilt and the progress stays, so the value changes without a
     * listener call: progress 4 goes from 2.0 to 4.0 when step changes from 0.5 to 1.
     */
    var step = 0.5
        set(value) {
            field = value
            updateSeekBar()
        }

    /**
     * Both flags start true, so the first setMin call and the first max assignment act as
     * initialization and stay silent.
     */
    private var firstSetMax = true
    private var firstSetMin = true

    private lateinit var seekBar: SeekBar
    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton
    private lateinit var tvTextTop: TextView
    private lateinit var tvMin: TextView
    private lateinit var tvMax: TextView
    private lateinit var tvUnit: TextView

    var listener: OnSeekBarAdvancedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this as root attaches the layout. Views are bound before listeners are
        // wired, because the listeners use the lateinit fields, and the range labels start hidden.
        val layout = LayoutInflater.from(context).inflate(R.layout.kit_widget_seekbar_advanced, this)
        initView(layout)
        initListener()
        setShowRange(false)
    }

    private fun initView(xdkWidgetSeekbarAdvanced: View) {
        seekBar = xdkWidgetSeekbarAdvanced.findViewById(R.id.seekbar)
        btnLeft = xdkWidgetSeekbarAdvanced.findViewById(R.id.btn_left)
        btnRight = xdkWidgetSeekbarAdvanced.findViewById(R.id.btn_right)
        tvTextTop = xdkWidgetSeekbarAdvanced.findViewById(R.id.tv_text_top)
        tvMin = xdkWidgetSeekbarAdvanced.findViewById(R.id.tv_min)
        tvMax = xdkWidgetSeekbarAdvanced.findViewById(R.id.tv_max)
        tvUnit = xdkWidgetSeekbarAdvanced.findViewById(R.id.tv_unit)
        if (listener != null) {
            tvTextTop.text = listener!!.onTextFormat(getValue())
        }
    }

    private fun initListener() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onValueChanging(convert(progress))
                updateTopText()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // The labels are refreshed here because min and max may have been set before any
                // listener existed.
                if (listener != null) {
                    tvMin.text = listener!!.onTextFormat(min)
                    tvMax.text = listener!!.onTextFormat(max)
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
        tvTextTop.text = formatValue(getValue())
    }

    fun formatValue(value: Double): String {
        return listener?.onTextFormat(value) ?: ""
    }

    fun setShowRange(isShow: Boolean) {
        isShowRange = isShow
        if (isShowRange) {
            tvMin.visibility = View.VISIBLE
            tvMax.visibility = View.VISIBLE
        } else {
            tvMin.visibility = View.GONE
            tvMax.visibility = View.GONE
        }
    }

    /**
     * At either end the bar clamps the increment, so the progress stays equal and no
     * onValueChanged is sent.
     */
    private fun onTrimClicked(diff: Int) {
        val progress = seekBar.progress
        seekBar.incrementProgressBy(diff)
        if (seekBar.progress != progress) {
            listener?.onValueChanged(getValue())
        }
    }

    fun setTopText(text: String) {
        tvTextTop.text = text
    }

    private fun convert(progress: Int): Double {
        return min + progress * step
    }

    fun setMin(min: Double) {
        // Follows the same first-call rule as max: the listener hears of changes only after the
        // initial set, and it gets the value computed with the new min.
        val changed = this.min != min && !firstSetMin
        firstSetMin = false
        this.min = min
        // The bar keeps its progress, so the reported value moves with min: with progress 4 and
        // step 0.5, changing min from 0 to 1 turns 2.0 into 3.0.
        updateSeekBar()
        tvMin.text = listener?.onTextFormat(this.min)
        updateTopText()
        if (changed) {
            listener?.onValueChanged(getValue())
        }
    }

    fun getMin(): Double {
        return min
    }

    private fun updateSeekBar() {
        // A zero step would make the division infinite, so the bar keeps its previous range.
        if (step == 0.0) {
            return
        }
        // toInt truncates, so an uneven span loses its top: min 0, max 10 and step 3 give a bar
        // max of 3 and a top value of 9.
        seekBar.max = ((max - min) / step).toInt()
    }

    fun setUnitText(text: String) {
        tvUnit.text = text
    }

    /**
     * This never calls onValueChanged; listeners get only onValueChanging, through
     * onProgressChanged, and only if the progress changes.
     */
    fun setValue(value: Double) {
        seekBar.progress = convertBack(value)
        updateTopText()
    }

    fun getValue(): Double {
        return convert(seekBar.progress)
    }

    // Rounds to the nearest progress step
    fun convertBack(value: Double): Int {
        // With value 1.3, min 0 and step 0.5: 2.6 + 0.5 = 3.1, which truncates to 3, meaning 1.5.
        // Values below min give 0 or negative results, and the SeekBar clamps those into its
        // range.
        return ((value - min) / step + 0.5).toInt()
    }


    /**
     * onValueChanging follows every progress change. onValueChanged reports values from drag end,
     * trims, and min or max changes. onTextFormat produces all label text.
     */
    interface OnSeekBarAdvancedListener {
        fun onValueChanging(value: Double)

        fun onValueChanged(value: Double)

        fun onTextFormat(value: Double): String?
    }
}
