/*
 * Shows a full-screen dialog with the details of an RTK rover or base station as a swipeable set
 * of pages under an icon tab strip. initView picks the pages from the mode and the device type,
 * hands them to a pager adapter, and then connects the tab strip to the pager. Each tab gets its
 * icon from the class of its page. deviceType and currentPage must be set before the view is
 * built, because they are only read there. A UiLooper runs while the dialog is started and stops
 * when it stops.
 */
package com.xa.kit.widget.xrtk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.xa.kit.widget.xrtk.common.RTKAboutFragment
import com.xa.kit.widget.xrtk.common.XRTKBatteryFragment
import com.xa.kit.widget.xrtk.common.XRTKLinkFragment
import com.xa.kit.widget.xrtk.rover.RoverLocationFragment
import com.xa.kit.widget.xrtk.station.RtkStationDetailFragment
import com.xa.kit.widget.xrtk.util.BaseSourceController
import com.xa.kit.widget.xrtk.util.UiLooper
import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseDialogFragment

/**
 * The mode is Rover or Station; any other value leaves the title unset and the pager without
 * pages.
 */
class XRTKDetailFragment(
    model: Int = Rover
) : BaseDialogFragment() {

    /**
     * Kept in the arguments, so a fragment that the system recreates keeps its mode.
     */
    val model: Int
        get() = requireArguments().getInt("model")

    /**
     * Replaces any arguments with a new bundle holding the value passed in, so model reads back
     * that value.
     */
    init {
        arguments = Bundle().apply { putInt("model", model) }
    }

    companion object {
        const val Rover = 0
        const val Station = 1
    }

    /**
     * Filled by setRoverModel or setXStationModel and then copied into the adapter; the order here
     * is the tab order.
     */
    private val fragments = arrayListOf<Fragment>()
    private val uiLooper = UiLooper()
    /**
     * The page to open first. initView reads it only once, and ignores a value outside the page
     * range.
     */
    var currentPage = 0
    private lateinit var fragmentAdapter: RoverDetailsFragmentAdapter
    /**
     * Read while the pages are built. DEVICE_TYPE_ACS2 leaves out the battery and link pages.
     */
    var deviceType = RTKStatus.DEVICE_TYPE_XRTK

    override fun getLayoutId() = R.layout.fragment_xrtkdetail

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        view!!.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
        }
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setFullScreen(true)
        setTopBarVisible(false)
        // The kit is put on BaseSourceController before any page is created.
        BaseSourceController.kit = kit

        when (model) {
            Rover -> setRoverModel()
            Station -> setXStationModel()
        }

        // setData copies the list, so the pages must be added before this point, and pages added
        // later never show.
        fragmentAdapter = RoverDetailsFragmentAdapter(childFragmentManager)
        fragmentAdapter.setData(fragments)
        view!!.findViewById<ViewPager>(R.id.vb_fragment).adapter = fragmentAdapter
        // The tab provider is installed before setViewPager, because that call builds the tabs
        // through it.
        view!!.findViewById<SmartTabLayout>(R.id.st_tabs)
            .setCustomTabView(object : SmartTabLayout.TabProvider {
                override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter?): View {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.xdk_layout_detail_tab_item, container, false)
                    val tabIcon = view.findViewById<ImageView>(R.id.iv_rover_details_tab_icon)
                    val iconResId = getTabItemIcon((adapter as RoverDetailsFragmentAdapter).getItem(position))
                    if (iconResId >= 0) {
                        tabIcon.setImageResource(iconResId)
                    }
                    return view
                }
            })

        view!!.findViewById<SmartTabLayout>(R.id.st_tabs).setViewPager(view!!.findViewById<ViewPager>(R.id.vb_fragment))

        // For example, currentPage 3 with an ACS2 device gives only 2 pages, so the check fails
        // and the pager stays on page 0.
        if (currentPage in 0 until fragments.size) {
            view!!.findViewById<ViewPager>(R.id.vb_fragment).setCurrentItem(currentPage, false)
        }
    }

    private fun setRoverModel() {
        view!!.findViewById<TextView>(R.id.tv_title_key).text = getString(R.string.xdk_rover)
        fragments.add(RoverLocationFragment())
        // An ACS2 rover gets two tabs, location and then about; any other device type gets four
        // tabs: location, battery, link and about.
        if (deviceType != RTKStatus.DEVICE_TYPE_ACS2) {
            fragments.add(XRTKBatteryFragment())
            fragments.add(XRTKLinkFragment())
        }
        fragments.add(RTKAboutFragment())
    }

    private fun setXStationModel() {
        view!!.findViewById<TextView>(R.id.tv_title_key).text = getString(R.string.xdk_xstation)
        fragments.add(RtkStationDetailFragment())
        if (deviceType != RTKStatus.DEVICE_TYPE_ACS2) {
            fragments.add(XRTKBatteryFragment())
            fragments.add(XRTKLinkFragment())
        }
        fragments.add(RTKAboutFragment())
    }

    /**
     * Serves the fragments in the order given to setData, with FragmentPagerAdapter attaching them
     * through the child fragment manager.
     */
    class RoverDetailsFragmentAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        private val data = mutableListOf<Fragment>()

        fun setData(data: List<Fragment>) {
            this.data.clear()
            this.data.addAll(data)
        }

        override fun getItem(position: Int) = data[position]

        override fun getCount() = data.size

        override fun getItemPosition(any: Any): Int {
            return super.getItemPosition(any)
        }

        /**
         * The titles are blank because the tabs show only icons.
         */
        override fun getPageTitle(position: Int) = ""
    }

    /**
     * Picks the icon by page class. The rover location page and the station page share one
     * selector, and any other class gives 0.
     */
    private fun getTabItemIcon(item: Fragment): Int {
        return if (item is RoverLocationFragment) {
            R.drawable.xdk_selector_tab_location
        } else if (item is RtkStationDetailFragment) {
            R.drawable.xdk_selector_tab_location
        } else if (item is XRTKBatteryFragment) {
            R.drawable.xdk_selector_tab_battery
        } else if (item is XRTKLinkFragment) {
            R.drawable.xdk_selector_tab_link
        } else if (item is RTKAboutFragment) {
            R.drawable.xdk_selector_tab_about
        } else {
            0
        }
    }

    /**
     * So the looper runs only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        uiLooper.start()
    }

    override fun onStop() {
        super.onStop()
        uiLooper.stop()
    }
}
