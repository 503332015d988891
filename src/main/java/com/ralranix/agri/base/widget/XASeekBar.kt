/*
 * A seek bar composite that shows the current value above the thumb, optional min and max labels,
 * a unit label and left and right buttons that step the progress by one. The seek bar works in
 * integer progress up to the adapter's tick count, and the adapter converts between that progress
 * and its typed value. setAdapter has to be called before any touch or button press, since every
 * handler reads the lateinit adapter. Drags and button steps write the progress into the adapter,
 * notify its listener and move the top label; releasing the thumb writes and notifies once more
 * and hides the range labels.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R

class XASeekBar : FrameLayout {

    private lateinit var mAdapter: XSeekBarAdapter<*>
    private lateinit var seekbar: AppCompatSeekBar
    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton
    private lateinit var tvTextTop: TextView
    private lateinit var tvMin: TextView
    private lateinit var tvMax: TextView
    private lateinit var tvUnit: TextView

    private var isShowRangeText = false

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Inflating into this FrameLayout returns this widget itself, so the lookups in initView
        // find the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.base_widget_seekbar, this)
        initView(view)
        initListener()
        // Range labels start hidden and are shown only while the thumb is being held.
        setRangeTextVisible(false)
    }

    private fun initView(view: View) {
        seekbar = view.findViewById(R.id.seekbar)
        btnLeft = view.findViewById(R.id.btn_left)
        btnRight = view.findViewById(R.id.btn_right)
        tvTextTop = view.findViewById(R.id.tv_text_top)
        tvMin = view.findViewById(R.id.tv_min)
        tvMax = view.findViewById(R.id.tv_max)
        tvUnit = view.findViewById(R.id.tv_unit)
    }

    private fun initListener() {
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Programmatic changes, such as updateSeekBar setting progress, are ignored here
                // so they do not write back into the adapter or notify its listener.
                if (fromUser) {
                    onSeekBarProgressChanging(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                onSeekBarStartTouch()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onSeekBarStopTouch()
            }
        })
        btnLeft.setOnClickListener {
            onTrimClicked(-1)
        }
        btnRight.setOnClickListener {
            onTrimClicked(+1)
        }
    }

    private fun onSeekBarStopTouch() {
        // The final progress is written and dispatched again on release, so a listener receives
        // the last value once more even after drag updates.
        setRangeTextVisible(false)
        mAdapter.setProgress(seekbar.progress)
        mAdapter.dispatchOnValueChanged()
    }

    private fun onSeekBarStartTouch() {
        // Labels are refreshed on every touch, so a change to the adapter's min or max between
        // drags is picked up.
        tvMin.text = mAdapter.minString
        tvMax.text = mAdapter.maxString
        setRangeTextVisible(true)
    }

    private fun onSeekBarProgressChanging(progress: Int) {
        mAdapter.setProgress(progress)
        mAdapter.dispatchOnValueChanged()
        updateTopText()
    }

    private fun updateTopText() {
        val params = tvTextTop.layoutParams as ConstraintLayout.LayoutParams
        // Horizontal bias places the top label along its constraints in proportion to progress;
        // progress 25 of max 100 gives 0.25, and a max of 0 yields 0 instead of dividing by zero.
        params.horizontalBias = if (seekbar.max == 0) 0f else seekbar.progress.toFloat() / seekbar.max
        tvTextTop.text = mAdapter.valueString
        tvTextTop.layoutParams = params
    }

    fun setRangeTextVisible(visible: Boolean) {
        isShowRangeText = visible
        if (visible) {
            tvMin.visibility = VISIBLE
            tvMax.visibility = VISIBLE
        } else {
            tvMin.visibility = GONE
            tvMax.visibility = GONE
        }
    }

    /**
     * diff is -1 or +1; incrementProgressBy clamps to the seek bar's range, so at an end the
     * progress stays the same and nothing is sent. The step counts as programmatic, so
     * onProgressChanged skips it and this method forwards it instead.
     */
    private fun onTrimClicked(diff: Int) {
        val oldProgress = seekbar.progress
        seekbar.incrementProgressBy(diff)
        val newProgress = seekbar.progress
        if (newProgress != oldProgress) {
            onSeekBarProgressChanging(newProgress)
        }
    }

    /**
     * The next updateTopText replaces this with the adapter's value string.
     */
    fun setTopText(text: String) {
        tvTextTop.text = text
    }

    private fun updateSeekBar() {
        // Max is set before progress so the new progress is not clamped to an older, smaller max.
        seekbar.max = mAdapter.getTicks()
        seekbar.progress = mAdapter.getProgress()
    }

    fun setUnitText(unitText: String) {
        tvUnit.text = unitText
    }

    /**
     * Syncs the range and thumb position from the adapter and draws the top label; until this
     * runs, touches and button presses would read an uninitialized adapter.
     */
    fun setAdapter(adapter: XSeekBarAdapter<*>) {
        mAdapter = adapter
        updateSeekBar()
        updateTopText()
    }


}
