/*
 * Panel that edits a route range on an AreaSeek: public fields set before the view is built seed
 * the seek bar, drag events and step-button presses are forwarded to mOnRangeChangedListener, and
 * a start-point button cycles an index for mOnStartPointChangedListener. Every step button moves
 * its handle by one, with the sign flipped when mLeftToRight is false. The back arrow and the
 * system back press both pop the fragment.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.view.AreaSeek
import com.ralranix.geomatics.ui.base.BaseFragment

class RouteRangeFragment : BaseFragment() {

    /**
     * These seed values are read only in initView, so later changes do not reach the seek bar.
     */
    var mMax = 0
    var mMin = 0
    var mStart = 0
    var mEnd = 0
    var mCompletedIndexes: IntArray? = null
    /**
     * Also read on each step-button press through isLeftToRight, so it sets which way those
     * buttons count.
     */
    var mLeftToRight = true
    var mStartPoint = 0
    var land: Land? = null

    private val isLeftToRight: Boolean
        get() = mLeftToRight

    /**
     * onRangeChanged carries each dragged start and end, and onRangeChangedStop marks the end of a
     * drag or of any step press.
     */
    interface OnRangeChangedListener {
        fun onRangeChanged(start: Int, end: Int)
        fun onRangeChangedStop()
    }

    interface OnStartPointChangedListener {
        fun onStartPointChanged(startPoint: Int)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_route_range_settings
    }

    /**
     * Bounds go to the seek bar before start and end, and the listener is attached last.
     */
    override fun initView(savedInstanceState: Bundle?) {
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setLeftToRight(mLeftToRight)
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setMin(mMin)
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setMax(mMax)
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setStart(mStart)
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setEnd(mEnd)
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setCompletedLines(mCompletedIndexes)
        (requireView().findViewById(R.id.seek_area) as AreaSeek).setOnSeekBarChangeListener(object : AreaSeek.OnSeekBarChangeListener {

            override fun onStopTrackingTouch(seekBar: AreaSeek) {
                mOnRangeChangedListener?.onRangeChangedStop()
            }

            override fun onRangeChanged(seek: AreaSeek, start: Int, end: Int) {
                mOnRangeChangedListener?.onRangeChanged(start, end)
            }
        })
    }

    override fun initListener() {
        val ibtnBack = requireView().findViewById(R.id.ibtn_back) as ImageButton
        ibtnBack.setOnClickListener { _ -> pop() }
        val btnStartLeft = requireView().findViewById(R.id.btn_start_left) as ImageButton
        // Example: a start of 5 becomes 4 when left-to-right and 6 otherwise; no bound check
        // happens here before setStart.
        btnStartLeft.setOnClickListener { _ ->
            (requireView().findViewById(R.id.seek_area) as AreaSeek).setStart(((requireView().findViewById(R.id.seek_area) as AreaSeek).start + if (isLeftToRight) -1 else 1))
            // Only the stop callback is called here, not onRangeChanged.
            mOnRangeChangedListener?.onRangeChangedStop()
        }
        val btnStartRight = requireView().findViewById(R.id.btn_start_right) as ImageButton
        btnStartRight.setOnClickListener { _ ->
            (requireView().findViewById(R.id.seek_area) as AreaSeek).setStart(((requireView().findViewById(R.id.seek_area) as AreaSeek).start + if (isLeftToRight) 1 else -1))
            mOnRangeChangedListener?.onRangeChangedStop()
        }
        val btnEndLeft = requireView().findViewById(R.id.btn_end_left) as ImageButton
        btnEndLeft.setOnClickListener { _ ->
            (requireView().findViewById(R.id.seek_area) as AreaSeek).setEnd((requireView().findViewById(R.id.seek_area) as AreaSeek).end + if (isLeftToRight) -1 else 1)
            mOnRangeChangedListener?.onRangeChangedStop()
        }
        val btnEndRight = requireView().findViewById(R.id.btn_end_right) as ImageButton
        btnEndRight.setOnClickListener { _ ->
            (requireView().findViewById(R.id.seek_area) as AreaSeek).setEnd((requireView().findViewById(R.id.seek_area) as AreaSeek).end + if (isLeftToRight) 1 else -1)
            mOnRangeChangedListener?.onRangeChangedStop()
        }
        val btnStartPoint = requireView().findViewById(R.id.btn_route_start_point) as ImageButton
        btnStartPoint.setOnClickListener {
            // Cycles 0, 1, 2, 3 and back, so 3 becomes 0, and the new index goes to the listener.
            mStartPoint = (mStartPoint+1)%4
            mOnStartPointChangedListener?.onStartPointChanged(mStartPoint)
        }
    }

    override fun onBackPressedSupport(): Boolean {
        pop()
        // Returning true consumes the back press after popping.
        return true
    }

    /**
     * Null listeners are allowed, and their events are then dropped.
     */
    var mOnRangeChangedListener: OnRangeChangedListener? = null
    var mOnStartPointChangedListener: OnStartPointChangedListener? = null

    private fun updateRangeText(start: Int, end: Int) {
        if (start > end) {
            (requireView().findViewById(R.id.tv_title) as TextView).text = "${end + 1}-${start + 1}"
        } else {
            (requireView().findViewById(R.id.tv_title) as TextView).text = "${start + 1}-${end + 1}"
        }
    }
}
