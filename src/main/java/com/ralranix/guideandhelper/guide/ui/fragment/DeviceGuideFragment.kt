/*
 * Shows a floating guide button that opens a popup walking the user through device setup. The
 * popup is built once, on the first tap, from a layout that holds a horizontal step indicator and
 * a horizontal RecyclerView of five pages. Later taps show that same popup again, so the current
 * page and step state survive a dismiss. Pages change only through the adapter's Listener
 * callbacks, which update currPage, scroll the list to it and call pageChange to keep the step
 * indicator in step. Each time the popup closes, a scale-in animation plays on the floating
 * button.
 */
package com.ralranix.guideandhelper.guide.ui.fragment

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.guideandhelper.guide.adapter.DeviceGuideAdapter
import com.ralranix.guideandhelper.guide.adapter.ItemDeviceGuide
import com.ralranix.guideandhelper.guide.ui.popup.FullPopup
import com.ralranix.guideandhelper.guide.ui.widget.FloatingButton
import com.ralranix.guideandhelper.guide.ui.widget.stepview.HorizontalStepView

class DeviceGuideFragment : BaseFragment() {

    /**
     * Created lazily by showPoppup and reused afterwards; null until the guide button is first
     * tapped.
     */
    private var mPopup: FullPopup? = null

    /**
     * Index of the page shown in the RecyclerView: 0 is the intro page, and 1 to 4 match the four
     * labelled steps.
     */
    private var currPage = 0

    /**
     * Inflated in initView and handed to the FloatingButton; the popup's dismiss listener animates
     * it.
     */
    private lateinit var floatBtnLayout: View

    private lateinit var mRecyclerViewAdapter: DeviceGuideAdapter

    private lateinit var mSnapHelper: PagerSnapHelper

    /**
     * Assigned in getPopupContentView before initStepView and pageChange read it, so neither may
     * run earlier.
     */
    private lateinit var stepsView: HorizontalStepView
    override fun getLayoutId(): Int {
        return R.layout.fragment_device_guide
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Inflated with no parent, so the root layout params in the XML are not applied before the
        // FloatingButton receives the view.
        floatBtnLayout = (context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.flb_device_guide, null)

        floatBtnLayout.findViewById<Button>(R.id.btn_guide).run {
            isClickable = true

            setOnClickListener {
                showPoppup()
            }
        }

        // view!! assumes initView runs once the fragment view exists.
        view!!.findViewById<FloatingButton>(R.id.floatingbtn_guide).setButtonView(floatBtnLayout)
    }

    /**
     * 显示popup
     */
    private fun showPoppup() {
        // Without a fragment view there is no anchor, so nothing is shown.
        view?.run {
            when {
                // Builds the popup only on the first call, so the content view, adapter and step
                // view are created once.
                mPopup == null -> this@DeviceGuideFragment.context?.run {
                    mPopup = FullPopup().apply {
                        contentView = getPopupContentView(this@run)
                        animationStyle = R.style.popup_scare_in_out
                    }
                }
            }
            // Focus, background and dismiss listener are set again on every call, after
            // showAtLocation has already shown the popup.
            mPopup?.showAtLocation(this, Gravity.CENTER, 0, 0)
            mPopup?.isFocusable = true
            mPopup?.setBackgroundDrawable(BitmapDrawable())
            mPopup?.setOnDismissListener {
                // Replays floatbtn_scare_in on the floating button layout each time the popup
                // closes.
                var shakeAnimation = AnimationUtils.loadAnimation(this@DeviceGuideFragment.context, R.anim.floatbtn_scare_in)
                floatBtnLayout.startAnimation(shakeAnimation)
            }
        }
    }

    /**
     * Inflates popup_device_guide, adds the RecyclerView to its fl_guide frame, sets up the step
     * view and centres the root inside a RelativeLayout parent, then returns the root.
     */
    private fun getPopupContentView(context: Context): View {
        (View.inflate(context, R.layout.popup_device_guide, null) as RelativeLayout).run popupContentView@{
            findViewById<FrameLayout>(R.id.fl_guide).run {

                stepsView = this@popupContentView.findViewById(R.id.stepsView)

                addView(getRecycleView(context))

                // Runs after the RecyclerView is built and ends with pageChange(0), which hides
                // the step view for the intro page.
                initStepView(context)

                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    // -1 equals RelativeLayout.TRUE, so this turns CENTER_IN_PARENT on.
                    it.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                }.run {
                    this@popupContentView.layoutParams = this
                }

                // Returns true for every key on the frame, so its key events are logged and
                // consumed.
                setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                        LogUtils.d("onKey event.getAction()=${event?.action}")
                        return true
                    }
                })
            }
            return this
        }
    }

    private fun initStepView(context: Context) {
        // The four labels in this order take step indices 0 to 3, which pages 1 to 4 of the list
        // match.
        var list = mutableListOf<String>().apply {
            add(getString(R.string.deviceguide_connect))
            add(getString(R.string.deviceguide_active_bind))
            add(getString(R.string.deviceguide_pair))
            add(getString(R.string.deviceguide_add_to))
        }

        stepsView.setStepViewTextsByString(list)
                .setTextSize(12)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepViewComplectedTextColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(context, R.mipmap.ic_course_complete))
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(context, R.mipmap.ic_course_waiting))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(context, R.mipmap.ic_course_conduct))

        pageChange(0)
    }

    private fun getRecycleView(context: Context): RecyclerView {
        RecyclerView(context).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            // Every navigation callback reads and writes the shared currPage field.
            mRecyclerViewAdapter = DeviceGuideAdapter()
                    .setListener(object : DeviceGuideAdapter.Listener {
                        override fun next() {
                            // Increments first, then scrolls to and syncs the step view with the
                            // new index; pre mirrors this with a decrement.
                            currPage++
                            this@run.scrollToPosition(currPage)
                            pageChange(currPage)
                        }

                        override fun pre() {
                            currPage--
                            this@run.scrollToPosition(currPage)
                            pageChange(currPage)
                        }

                        // done and zoom both only dismiss a popup that is showing; currPage is
                        // kept, so a reopened popup resumes on the same page.
                        override fun done() {
                            mPopup?.run {
                                if (isShowing) {
                                    dismiss()
                                }
                            }
                        }

                        override fun zoom() {
                            mPopup?.run {
                                if (isShowing) {
                                    dismiss()
                                }
                            }
                        }

                    })

            adapter = mRecyclerViewAdapter

            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Snaps the list so one page settles in view.
            mSnapHelper = PagerSnapHelper().also {
                it.attachToRecyclerView(this)
            }

            // Replaces the manager set above with one that refuses horizontal scrolling, so users
            // cannot swipe; scrollToPosition from next and pre still moves the page because it
            // sets a target position and lays the list out again.
            layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

            // Page 0 is the intro image; each page from 1 to 4 pairs an equipment image with the
            // description of step index page minus one.
            var urls = ArrayList<ItemDeviceGuide>().apply {
                add(ItemDeviceGuide(R.mipmap.img_equipment_home, R.string.deviceguide_firstpage_dscrp))
                add(ItemDeviceGuide(R.mipmap.img_equipment_1, R.string.deviceguide_dscrp_connect))
                add(ItemDeviceGuide(R.mipmap.img_equipment_2, R.string.deviceguide_dscrp_active_bind))
                add(ItemDeviceGuide(R.mipmap.img_equipment_3, R.string.deviceguide_dscrp_pair))
                add(ItemDeviceGuide(R.mipmap.img_equipment_4, R.string.deviceguide_dscrp_add_to))
            }
            mRecyclerViewAdapter.addNewData(urls)

            return this
        }
    }

    /**
     * Page 0 hides the step indicator. Any other page shows it and passes currPage - 1 as the
     * completing position, e.g. page 3 gives index 2, the pair step. The parameter shadows the
     * field.
     */
    private fun pageChange(currPage: Int) {
        when (currPage) {
            0 -> stepsView.visibility = View.GONE
            else -> {
                stepsView.visibility = View.VISIBLE
                stepsView.setStepsViewIndicatorComplectingPosition(currPage - 1)
            }
        }
    }
}
