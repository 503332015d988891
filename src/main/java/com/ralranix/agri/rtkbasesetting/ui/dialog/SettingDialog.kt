/*
 * Shows a deprecated base-station info dialog: a ViewPager with three child fragments (general,
 * battery, version) and a SmartTabLayout whose tabs show icons instead of titles. onViewCreated
 * fills the adapter, attaches it to the pager, installs the custom tab provider and only then
 * binds the tab layout to the pager. The tab provider reads each page's icon back from the
 * adapter, so the pages must be added before the tabs are built.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.device.DeviceGeneralFragment
import com.ralranix.agri.rtkbasesetting.ui.device.DeviceVersionFragment
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import com.ralranix.agri.rtkbasesetting.widget.ActionBarDialog

@Deprecated("废弃的代码")
class SettingDialog : ActionBarDialog() {

    private var sessionManager: SessionManager? = null

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_dialog_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = RTK.session
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "基站信息"
        val pagerAdapter = DetailPagerAdapter(childFragmentManager)
        pagerAdapter.add(DeviceGeneralFragment())
        pagerAdapter.add(XRTKBatteryInfoFragment())
        pagerAdapter.add(DeviceVersionFragment())
        pagerAdapter.notifyDataSetChanged()
        view.findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter

        // The tab provider has to be set before setViewPager, because SmartTabLayout builds its
        // tab views when it is bound to the pager.
        setCustomTabView(pagerAdapter)
        view.findViewById<SmartTabLayout>(R.id.tabs)
            .setViewPager(view.findViewById(R.id.viewpager))
    }

    private fun setCustomTabView(pagerAdapter: FragmentPagerAdapter) {
        requireView().findViewById<SmartTabLayout>(R.id.tabs)
            .setCustomTabView(object : SmartTabLayout.TabProvider {
                override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.rtkbasesetting_item_info_tab, container, false)
                    val imageView = view.findViewById<ImageView>(R.id.iv_icon)
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // A zero width with weight 1 gives every tab an equal share of the strip; with
                    // the three pages here, each tab gets a third of the width.
                    params.width = 0
                    params.weight = 1f
                    view.layoutParams = params
                    // getItem returns the stored instance rather than a new one. Only pages that
                    // implement ITabFragment get an icon; any other page keeps the layout's
                    // default image.
                    val fragment = pagerAdapter.getItem(position)
                    if (fragment is ITabFragment) {
                        imageView.setImageResource(fragment.tabIcon)
                    }
                    return view
                }
            })
    }

    /**
     * Pages are kept in insertion order, so a position is simply a list index; a position outside
     * 0 until size throws IndexOutOfBoundsException.
     */
    class DetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val fragments = mutableListOf<Fragment>()

        fun add(fragment: Fragment) {
            fragments.add(fragment)
        }

        override fun getItem(i: Int): Fragment {
            return fragments[i]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * The default returns POSITION_UNCHANGED, so notifyDataSetChanged never recreates pages
         * that already exist.
         */
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Titles stay empty because the custom tabs show only an icon.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }
    }
}
