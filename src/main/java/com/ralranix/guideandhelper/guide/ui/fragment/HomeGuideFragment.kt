package com.ralranix.guideandhelper.guide.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.guideandhelper.guide.adapter.HomeGuideAdapter
import com.ralranix.guideandhelper.guide.adapter.ItemHomeGuide

/**
 * Swipeable pages introducing the home screen; the last page starts the app or goes back to the
 * first page. The dismiss listener hears when the guide closes, by its button or by Back.
 */
class HomeGuideFragment : BaseFragment() {

    interface DimissListener {
        fun dimiss()
    }

    private var mDimissListener: DimissListener? = null

    fun setMDimissListener(listener: DimissListener) {
        mDimissListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_guide
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_home_guide)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        val adapter = HomeGuideAdapter().setListener(object : HomeGuideAdapter.Listener {
            override fun review() {
                recyclerView.smoothScrollToPosition(0)
            }

            override fun end() {
                finishGuide()
            }
        })
        recyclerView.adapter = adapter
        adapter.addNewData(mutableListOf(
            ItemHomeGuide(R.drawable.base_ic_map_button_locate_uav, R.string.homeguide_map, R.string.homeguide_map_dscrp),
            ItemHomeGuide(R.drawable.base_ic_device_xstation, R.string.homeguide_device, R.string.homeguide_device_dscrp),
            ItemHomeGuide(R.drawable.base_ic_task_menu_open, R.string.homeguide_task, R.string.homeguide_task_dscrp),
            ItemHomeGuide(R.drawable.ic_nofly_stop, R.string.homeguide_nofly, R.string.homeguide_nofly_dscrp)
        ))
    }

    override fun onBackPressedSupport(): Boolean {
        finishGuide()
        return true
    }

    private fun finishGuide() {
        pop()
        mDimissListener?.dimiss()
    }
}
