/*
 * A slider that maps a SeekBar's integer progress onto a Double range as min + progress * step. It
 * shows a label that follows the thumb, min/max labels that appear only while dragging, and two
 * buttons that move the value by one step. Changing min, max or step recalculates the SeekBar's
 * integer maximum. All reads and writes of value go through convert and convertBack. The listener
 * formats every label through onTextFormat, so set it before min and max, or their labels get null
 * text.
 */
package com.ralranix.geomatics.survey.view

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
import com.ralranix.geomatics.survey.R

class SeekBarAdvancedView : FrameLayout {

    companion object {
        private const val TAG = "SeekBarAdvancedView"
    }

    private lateinit var tvTextTop: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton
    private lateinit var tvUnit: TextView
    private lateinit var tvMin: TextView
    private lateinit var tvMax: TextView
    private var firstSetMax = true
    /**
     * 设置最大值
     */
    var max: Double = 10.0
        set(value) {
            // The first assignment is treated as setup and never notifies. Later changes report
            // the value from the current progress after the new bound takes effect.
            val notify = field != value && !firstSetMax
            // The flag is cleared on the first assignment even when the value is unchanged, so
            // only later changes can notify.
            firstSetMax = false
            field = value
            // The SeekBar clamps its progress when its maximum shrinks, so the value read below
            // already reflects that clamped progress.
            updateSeekBar()
            if (notify) {
                listener?.onValueChanged(this.value)
            }
            tvMax.text = listener?.onTextFormat(field)
        }
    private var firstSetMin = true
    /**
     * 设置最小值
     */
    var min: Double = 0.0
        set(value) {
            // This follows the same first-assignment rule as max: the first set only initialises
            // and never notifies.
            val notify = field != value && !firstSetMin
            firstSetMin = false
            field = value
            updateSeekBar()
            tvMin.text = listener?.onTextFormat(field)
            // The label must be refreshed because convert depends on min: the same progress now
            // maps to a different value.
            updateTopText()
            if (notify) {
                listener?.onValueChanged(this.value)
            }
        }

    /**
     * 获取步进
     * 设置步进
     *
     * @param step
     */
    var step: Double = 0.5
        set(value) {
            // The progress index stays the same, so the value shifts: progress 4 gives min + 2
            // with step 0.5 but min + 4 with step 1.0. The listener is not notified.
            field = value
            updateSeekBar()
        }

    private var listener: OnSeekBarAdvancedListener? = null
    /**
     * 获取进度条当前值,修改当前值
     *
     * @param value
     */
    var value: Double
        get() = convert(seekBar.progress)
        set(value) {
            // The SeekBar clamps out-of-range results. A programmatic change triggers
            // onProgressChanged, so onValueChanging fires, but onValueChanged does not.
            seekBar.progress = convertBack(value)
            updateTopText()
        }
    private var isShowRange = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)

    }

    private fun init(context: Context) {
        // Inflating with this view as the root attaches the layout's children directly inside the
        // FrameLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_seekbar_advanced2, this)
        initView(view)
        initListener()
        // The range labels stay hidden until a drag starts.
        setShowRange(false)
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private fun initView(view: View) {
        seekBar = view.findViewById(R.id.seekbar)
        btnLeft = view.findViewById(R.id.btn_left)
        btnRight = view.findViewById(R.id.btn_right)
        tvTextTop = view.findViewById(R.id.tv_text_top)
        tvMin = view.findViewById(R.id.tv_min)
        tvMax = view.findViewById(R.id.tv_max)
        tvUnit = view.findViewById(R.id.tv_unit)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The fromUser flag is not checked, so button trims and programmatic sets also
                // report here.
                listener?.onValueChanging(convert(progress))
                updateTopText()
                Log.d(TAG, "progress: $progress")

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (listener != null) {
                    // The range labels are reformatted at each drag start, so they reflect the
                    // current min and max.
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
        btnLeft.setOnClickListener { onTrimClicked(-1) }
        btnRight.setOnClickListener { onTrimClicked(1) }
    }

    /**
     * 更新文本，中间的文本
     */
    private fun updateTopText() {
        val layoutParams = tvTextTop.layoutParams as ConstraintLayout.LayoutParams
        // With min 0, max 10 and value 2.5, the bias is 0.25. A zero span would divide by zero, so
        // it centres the label instead.
        layoutParams.horizontalBias =
            if (max - min == 0.0) 0.5f else ((value - min) / (max - min)).toFloat()
        val text: String = formatValue(value)
        tvTextTop.text = text
        // Assigning the params back makes the changed bias take effect in the next layout.
        tvTextTop.layoutParams = layoutParams

    }

    /**
     * 根据监听器获取格式化的文本
     *
     * @param value
     * @return
     */
    fun formatValue(value: Double): String {
        // Without a listener, or when the listener returns null, the result is an empty string.
        listener?.run {
            return onTextFormat(value) ?: ""
        }
        return ""
    }

    /**
     * 设置最大最小值文本是否显示
     *
     * @param isShowRange
     */
    fun setShowRange(isShowRange: Boolean) {
        this.isShowRange = isShowRange
        if (isShowRange) {
            tvMin.visibility = View.VISIBLE
            tvMax.visibility = View.VISIBLE
        } else {
            tvMin.visibility = View.GONE
            tvMax.visibility = View.GONE
        }
    }

    /**
     * 修剪进度
     */
    private fun onTrimClicked(diff: Int) {
        // incrementProgressBy clamps at 0 and the SeekBar's maximum, so at either end the progress
        // stays put and nothing is reported.
        val oldProgress = seekBar.progress
        //<0减少
        //>0增加
        seekBar.incrementProgressBy(diff)
        if (seekBar.progress != oldProgress) {
            listener?.onValueChanged(value)
        }
    }

    /**
     * 设置中间的文本
     */
    fun setTopText(text: String) {
        tvTextTop.text = text
    }

    /**
     * 设值变换，进度条到值的转换
     *
     * @param progress
     * @return
     */
    private fun convert(progress: Int): Double {
        // With min 0 and step 0.5, progress 7 gives 3.5.
        return (min + progress * step)
    }

    fun convertBack(value: Double): Int {
        // Adding 0.5 before truncating rounds to the nearest step for non-negative quotients: with
        // value 3.7, min 0 and step 0.5, 7.4 + 0.5 = 7.9, which becomes 7.
        return ((value - min) / step + 0.5).toInt()
    }

    /**
     * 更新进度条
     */
    private fun updateSeekBar() {
        // A zero step would divide by zero, so the SeekBar's maximum is left unchanged.
        if (step == 0.0) {
            return
        }
        // The quotient is truncated: with min 0, max 10 and step 3, 3.33 becomes 3, so the highest
        // reachable value is 9.
        seekBar.max = ((max - min) / step).toInt()
    }


    /**
     * 设置单位
     *
     * @param unitText unitText
     */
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
     * The inner seek bar and both trim buttons receive the same enabled state, so a disabled view
     * ignores drags and clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        seekBar.isEnabled = enabled
        btnLeft.isEnabled = enabled
        btnRight.isEnabled = enabled
    }


    /**
     * The callbacks the slider uses both to report values and to format all of its text.
     */
    interface OnSeekBarAdvancedListener {
        /**
         * 停止移动时调用，或修剪进度时调用
         *
         * @param value
         */
        fun onValueChanged(value: Double)

        /**
         * 移动时调用
         *
         * @param value
         */
        fun onValueChanging(value: Double)

        /**
         * 格式化显示文本
         *
         * @param value
         * @return
         */
        fun onTextFormat(value: Double): String?
    }
}
