/*
 * Binds the pages of a step-by-step device guide and picks the layout and buttons by position.
 * Position 0 is an intro page with a rounded top image and one start button, and position 1 offers
 * zoom and next. The last position offers previous and done, and any other page offers previous,
 * zoom and next. Button taps are not handled here but passed to the Listener given through
 * setListener, so the host decides how to move between pages. Every branch resets visibility, text
 * and click listeners because RecyclerView reuses holders across positions.
 */
package com.ralranix.guideandhelper.guide.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geomatics.survey.R
import com.ralranix.guideandhelper.guide.ui.widget.RoundBitmapTransformation

class DeviceGuideAdapter : XAdapter<ItemDeviceGuide, RVHolder>(R.layout.item_device_guide) {

    /**
     * Callbacks for button taps; none of them runs until setListener supplies an implementation.
     */
    interface Listener{
        fun next()
        fun pre()
        fun done()
        fun zoom()
    }

    private var mListener: Listener? = null

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setListener(listener:Listener):DeviceGuideAdapter{
        this.mListener = listener
        return this
    }

    override fun fillData(rvHolder: RVHolder, position: Int, model: ItemDeviceGuide?) {
        val ivTop: ImageView = rvHolder.getView(R.id.iv_top)
        val ivShow:ImageView = rvHolder.getView(R.id.iv_show)
        val tvFirstpageTitle:TextView = rvHolder.getView(R.id.tv_firstpage_title)
        val tvFirstpageDescription:TextView = rvHolder.getView(R.id.tv_firstpage_description)
        val tvOtherpageDescription:TextView = rvHolder.getView(R.id.tv_otherpage_description)
        val btn1:TextView = rvHolder.getView(R.id.btn_1)
        val btn2:View = rvHolder.getView(R.id.btn_2)
        val btn3:TextView = rvHolder.getView(R.id.btn_3)

        // Reset on each bind so a reused holder starts with all three buttons clickable.
        btn1.isClickable = true
        btn2.isClickable = true
        btn3.isClickable = true

        // With a null model, the image and text views keep whatever a reused holder last showed,
        // and only visibility and buttons are updated.
        model?.let {
            if (position == 0) {
                // Glide loads the drawable asynchronously into ivTop. It passes 12dp converted to
                // pixels as the first two RoundBitmapTransformation arguments and 0 as the last
                // two.
                Glide.with(ivTop.context)
                    .load(model.imageId)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundBitmapTransformation(
                                SizeUtils.dp2px(
                                    12f
                                ), SizeUtils.dp2px(
                                    12f
                                ), 0, 0
                            )
                        )
                    )
                    .into(ivTop)
                tvFirstpageDescription.setText(model.descriptionId)
            } else {
                ivShow.setImageResource(model.imageId)
                tvOtherpageDescription.setText(model.descriptionId)
            }
        }

        // Branches are checked in order. With exactly two items, position 1 gets the zoom and next
        // buttons rather than the last-page buttons. With one item, position 0 gets only the start
        // button.
        if (position == 0) {
            ivTop.visibility = View.VISIBLE
            tvFirstpageTitle.visibility = View.VISIBLE
            tvFirstpageDescription.visibility = View.VISIBLE

            ivShow.visibility = View.GONE
            tvOtherpageDescription.visibility = View.GONE

            // On the first page only btn1 shows, with the start text, and its tap goes to next().
            btn1.visibility = View.VISIBLE
            btn2.visibility = View.GONE
            btn3.visibility = View.GONE


            btn1.setBackgroundResource(R.drawable.textview_divider_top)
            btn1.setText(R.string.deviceguide_start)
            btn1.setOnClickListener {
                mListener?.next()
            }

        } else if (position == 1) {
            ivTop.visibility = View.GONE
            tvFirstpageTitle.visibility = View.GONE
            tvFirstpageDescription.visibility = View.GONE

            ivShow.visibility = View.VISIBLE
            tvOtherpageDescription.visibility = View.VISIBLE

            btn1.visibility = View.GONE
            btn2.visibility = View.VISIBLE
            btn3.visibility = View.VISIBLE

            // btn1 is hidden on this page, so only its background changes, and its text and click
            // listener stay as they were last bound.
            btn1.setBackgroundResource(R.drawable.textview_divider_right)
            btn3.setText(R.string.deviceguide_next)
            btn2.setOnClickListener {
                mListener?.zoom()
            }
            btn3.setOnClickListener {
                mListener?.next()
            }
        } else if (position == itemCount - 1) {
            // Last page: btn2 is hidden and gets no new listener, while btn1 and btn3 call pre()
            // and done().
            ivTop.visibility = View.GONE
            tvFirstpageTitle.visibility = View.GONE
            tvFirstpageDescription.visibility = View.GONE

            ivShow.visibility = View.VISIBLE
            tvOtherpageDescription.visibility = View.VISIBLE

            btn1.visibility = View.VISIBLE
            btn2.visibility = View.GONE
            btn3.visibility = View.VISIBLE


            btn1.setText(R.string.deviceguide_pre)
            btn3.setText(R.string.deviceguide_done)


            btn1.setBackgroundResource(R.drawable.textview_divider_top)
            btn1.setOnClickListener {
                mListener?.pre()
            }
            btn3.setOnClickListener {
                mListener?.done()
            }
        } else {
            // Any position other than 0, 1 or the last shows all three buttons, which call pre(),
            // zoom() and next().
            ivTop.visibility = View.GONE
            tvFirstpageTitle.visibility = View.GONE
            tvFirstpageDescription.visibility = View.GONE

            ivShow.visibility = View.VISIBLE
            tvOtherpageDescription.visibility = View.VISIBLE

            btn1.visibility = View.VISIBLE
            btn2.visibility = View.VISIBLE
            btn3.visibility = View.VISIBLE

            btn1.setBackgroundResource(R.drawable.textview_divider_right)
            btn1.setText(R.string.deviceguide_pre)
            btn3.setText(R.string.deviceguide_next)

            btn1.setOnClickListener {
                mListener?.pre()
            }
            btn2.setOnClickListener {
                mListener?.zoom()
            }
            btn3.setOnClickListener {
                mListener?.next()
            }
        }
    }

}
