/*
 * Opens a full-screen dialog whose ViewPager holds a single XStationDetailsFragment page, with a
 * back button that dismisses it. Callers may set currentPage before the view is built, and
 * initView applies it only when it indexes an existing page. Pages come from the nested
 * DeviceDetailsFragmentAdapter, which receives its fragment list through setData before it is
 * attached to the pager.
 */
package com.ralranix.geo.xstation.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.ui.fragment.XStationDetailsFragment

class XStationDetailsDialogFragment : BaseDialogFragment() {

    private lateinit var fragmentAdapter: DeviceDetailsFragmentAdapter
    private val fragments: ArrayList<Fragment> = arrayListOf()
    private lateinit var backBtn: ImageButton
    private lateinit var deviceDetailsVp: ViewPager

    /**
     * This is read only in initView, so changing it after the view is built has no effect on the
     * pager.
     */
    var currentPage: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.xstation_dialog_device_details
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        isFullScreen = true
        isTopBarVisible = false
        backBtn = container.findViewById(R.id.xstation_btn_device_details_back)
        deviceDetailsVp = container.findViewById(R.id.xstation_vp_device_details)
        fragments.add(XStationDetailsFragment())

        fragmentAdapter = DeviceDetailsFragmentAdapter(childFragmentManager)
        fragmentAdapter.setData(fragments)
        deviceDetailsVp.adapter = fragmentAdapter
        // With one page, currentPage 0 selects it without animation, while 1 or -1 is skipped and
        // the pager stays on its first page.
        if (currentPage>=0&&currentPage < fragments.size){
            deviceDetailsVp.setCurrentItem(currentPage, false)
        }

    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        backBtn.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Maps position 0 and 1 to tab selector drawables and returns -1 for any other position.
     */
    private fun getTabItemIcon(position: Int): Int {
        return when (position) {
            0 -> {
                R.drawable.xstation_selector_tab_host
            }
            1 -> {
                R.drawable.xstation_selector_tab_info
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Built on childFragmentManager, so the pages are owned by this dialog rather than by its
     * host.
     */
    class DeviceDetailsFragmentAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        private val data = mutableListOf<Fragment>()

        fun setData(data: List<Fragment>) {
            this.data.clear()
            this.data.addAll(data)
        }

        override fun getItem(position: Int): Fragment {
            return data[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        override fun getCount(): Int {
            return data.size
        }

        /**
         * Delegates to PagerAdapter's default, which reports POSITION_UNCHANGED, so existing pages
         * keep their place when the data set changes.
         */
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }
    }
}
