/*
 * Shows a floating button that, when tapped, hides itself and opens a popup holding a five-page
 * device guide pager with a four-label step indicator. The popup is built on the first tap and
 * reused. getPopupContentView inflates the layout, creates the pager through getRecycleView and
 * sets up the indicator through initStepView. The adapter's next and pre callbacks move the shared
 * currPage counter and call pageChange to keep the indicator in step with the visible page.
 * Closing the popup brings the button back with an animation, and finishing the guide lowers a
 * stored count from SettingHelper, hiding the button when it reaches zero.
 */
package com.ralranix.guideandhelper.guide.ui.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.ralranix.guideandhelper.guide.adapter.DeviceGuideAdapter
import com.ralranix.guideandhelper.guide.adapter.ItemDeviceGuide
import com.ralranix.guideandhelper.guide.ui.popup.FullPopup
import com.ralranix.guideandhelper.guide.ui.widget.stepview.HorizontalStepView

class DeviceFloatingBtn constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Receives the inflated floatBtnLayout through setButtonView and is the only child added to
     * this FrameLayout.
     */
    private val floatingbtn_guide: FloatingButton

    private val floatBtnLayout: View

    /**
     * Stays null until the first tap and is reused afterwards, so the pager, adapter and currPage
     * keep their state between openings.
     */
    private var mPopup: FullPopup? = null
    private lateinit var mRecyclerViewAdapter: DeviceGuideAdapter
    private lateinit var mSnapHelper: PagerSnapHelper
    private lateinit var stepsView : HorizontalStepView
    /**
     * Index of the visible pager page. Page 0 is the intro page, and pages 1 to 4 map to indicator
     * positions 0 to 3 in pageChange.
     */
    private var currPage: Int = 0


    init {
        floatingbtn_guide = FloatingButton(context)
        val inflate = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.flb_device_guide, null)
        floatBtnLayout = inflate
        val findViewById = inflate.findViewById<Button>(R.id.btn_guide)
        findViewById.isClickable = true
        // The button is hidden only after showPoppup returns, so showAsDropDown still anchors to a
        // visible view. The popup's dismiss listener makes it visible again.
        findViewById.setOnClickListener {
            showPoppup()
            floatBtnLayout.visibility = View.GONE
        }

        floatingbtn_guide.setButtonView(floatBtnLayout)
        addView(floatingbtn_guide)

    }

    private fun showPoppup() {


        if (mPopup == null) {
            val context = getContext()
            context?.let { ctx ->
                mPopup = FullPopup().apply {
                    contentView = getPopupContentView(ctx)
                    animationStyle = R.style.popup_scare_in_out
                }
            }
        }
        // The dismiss listener is set again on each show and replaces the one set before, so only
        // one restore-and-animate action runs per dismissal.
        mPopup?.showAsDropDown(floatBtnLayout)
        mPopup?.setFocusable(true)
        mPopup?.setBackgroundDrawable(BitmapDrawable())

        mPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {

            override fun onDismiss() {
                floatBtnLayout.visibility = View.VISIBLE
                val loadAnimation = AnimationUtils.loadAnimation(context, R.anim.floatbtn_scare_in)
                floatBtnLayout.startAnimation(loadAnimation)
            }
        })
    }

    /**
     * stepsView must be assigned before initStepView runs, because initStepView calls pageChange,
     * which reads the lateinit field and would throw if it were still unset.
     */
    private fun getPopupContentView(context: Context): View {
        val inflate = View.inflate(context, R.layout.popup_device_guide, null) as RelativeLayout
        val fl_guide = inflate.findViewById<FrameLayout>(R.id.fl_guide)
        stepsView = inflate.findViewById<View>(R.id.stepsView) as HorizontalStepView
        fl_guide.addView(getRecycleView(context))

        initStepView(context)

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // -1 is the value of RelativeLayout.TRUE, so this turns on centering in the parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1)
        inflate.setLayoutParams(layoutParams)


        // Returns true for every key that reaches fl_guide, so those events are consumed after
        // being logged and go no further.
        fl_guide.setOnKeyListener(object : OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                LogUtils.d("onKey event.getAction()=" + event?.action)
                return true
            }
        })
        return inflate
    }

    /**
     * The four labels match pager pages 1 to 4. Calling pageChange(0) at the end hides the
     * indicator while the intro page is shown.
     */
    private fun initStepView(context: Context) {
        var stepList : MutableList<String> = ArrayList<String>()
        stepList.add(context.getString(R.string.deviceguide_connect))
        stepList.add(context.getString(R.string.deviceguide_active_bind))
        stepList.add(context.getString(R.string.deviceguide_pair))
        stepList.add(context.getString(R.string.deviceguide_add_to))

        stepsView
                .setStepViewTextsByString(stepList)
                .setTextSize(12)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepViewComplectedTextColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(context, R.color.base_color_primary_dark))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(context, R.mipmap.ic_course_complete))//设置StepsViewIndicatorCompleteIcon
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(context, R.mipmap.ic_course_waiting))//设置StepsViewIndicatorDefaultIcon
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(context, R.mipmap.ic_course_conduct))//设置StepsViewIndicatorAttentionIcon

        pageChange(0)
    }

    private fun getRecycleView(context: Context): RecyclerView{

        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // next and pre change currPage before scrolling to it. For example, a next on page 0
        // scrolls to page 1 and calls pageChange(1), which marks indicator position 0.
        mRecyclerViewAdapter = DeviceGuideAdapter().setListener(object : DeviceGuideAdapter.Listener {
            override fun next() {
                recyclerView.scrollToPosition(++currPage)
                pageChange(currPage)
            }

            override fun pre() {
                recyclerView.scrollToPosition(--currPage)
                pageChange(currPage)
            }

            // Only closes the popup. The dismiss listener then restores the button, and the stored
            // count is left as it is.
            override fun zoom() {
                mPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }

            override fun done() {
                mPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                // The stored count drops by one each time the guide is finished. For example, 3
                // becomes 2 and the button stays, while 1 becomes 0 and the button is hidden.
                val remaining = SettingHelper.getDeviceGuideCount() -1
                SettingHelper.setDeviceGuideCount(remaining)
                if (remaining <= 0) floatBtnLayout.visibility = View.GONE
            }

        })
        recyclerView.adapter = mRecyclerViewAdapter
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // PagerSnapHelper keeps each scroll settled on a single full page.
        mSnapHelper = PagerSnapHelper()
        mSnapHelper.attachToRecyclerView(recyclerView)
        // pages change only through the guide's buttons, not by swiping
        val layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        recyclerView.layoutManager = layoutManager
        // Five pages: one intro page and one page for each of the four step labels, in the same
        // order.
        val mList = mutableListOf<ItemDeviceGuide>()
        mList.add(ItemDeviceGuide(R.mipmap.img_equipment_home,R.string.deviceguide_firstpage_dscrp))
        mList.add(ItemDeviceGuide(R.mipmap.img_equipment_1,R.string.deviceguide_dscrp_connect))
        mList.add(ItemDeviceGuide(R.mipmap.img_equipment_2,R.string.deviceguide_dscrp_active_bind))
        mList.add(ItemDeviceGuide(R.mipmap.img_equipment_3,R.string.deviceguide_dscrp_pair))
        mList.add(ItemDeviceGuide(R.mipmap.img_equipment_4,R.string.deviceguide_dscrp_add_to))

        mRecyclerViewAdapter.addNewData(mList)

        return recyclerView
    }

    /**
     * Page n above 0 marks indicator position n - 1. For example, page 3 marks position 2, the
     * third label.
     */
    private fun pageChange(currPage: Int){
        if (currPage == 0) {
            stepsView.setVisibility(View.GONE)
        } else {
            stepsView.setVisibility(View.VISIBLE)
            stepsView.setStepsViewIndicatorComplectingPosition(currPage-1)
        }
    }

}
