/*
 * Shows the same seven detail pages for one Uav as an embedded fragment, with the layout from
 * getLayoutId and the pages built in initView. The caller must assign uav before initView runs,
 * because fillFragments hands it to every page and the update handler reads it without a check.
 * While resumed, the fragment listens on Bus. Each UIUpdateEvent refreshes the name, the offline
 * marker, the radio and cloud link icons, every IUpdatable page and the problem badges on the
 * tabs. The close button and a back press both call pop().
 */
package com.ralranix.geomatics.survey.component.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.battery.DetailFragmentBattery
import com.ralranix.geomatics.survey.component.more.camera.DetailFragmentCamera
import com.ralranix.geomatics.survey.component.more.gnss.DetailFragmentGNSS
import com.ralranix.geomatics.survey.component.more.module.DetailFragmentModule
import com.ralranix.geomatics.survey.component.more.power.DetailFragmentPower
import com.ralranix.geomatics.survey.component.more.senses.DetailFragmentSenses
import com.ralranix.geomatics.survey.component.more.xlink.DetailFragmentXLink5in1V2
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.badge.BadgeImageButton
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * =====================================
 * 包名：com.ralranix.geomatics.survey.component.more
 * <p>
 * 描述：无人机数据详单
 * <p>
 *
 * =====================================
 **/
class DetailFragment : BaseFragment() {

    lateinit var uav: Uav
    /**
     * This is the same list instance the adapter holds, so fillFragments and the clear in
     * onDestroy change what the adapter reports.
     */
    private var fragments = ArrayList<Fragment>()
    /**
     * Created on first use with childFragmentManager, which makes the pages children of this
     * fragment.
     */
    private val adapter by lazy {
        DetailPagerAdapter(childFragmentManager, fragments)
    }

    override fun getLayoutId(): Int {
        return R.layout.uav_detail_fragment
    }


    override fun onResume() {
        super.onResume()
        // Registration lasts only from onResume to onPause, so events posted while the fragment is
        // paused are not received.
        Bus.register(this)
    }


    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }


    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {


        // Skips events that arrive while the fragment is not attached, before requireView could be
        // called.
        if (!isAdded) {
            return
        }

        Timber.d("onUpdate")

        requireView().findViewById<TextView>(R.id.tv_title).text = uav.name
        // The offline marker is hidden while isOnline() is true and visible otherwise.
        requireView().findViewById<TextView>(R.id.tv_offline).visibility = if (uav.isOnline()) View.GONE else View.VISIBLE

        // Link 1's quality picks the signal drawable through Res.getRssiDrawable.
        val q1 = uav.getLinkStatus(1).quality
        requireView().findViewById<ImageView>(R.id.iv_radio).setImageResource(Res.getRssiDrawable(q1))

        val q2 = uav.getLinkStatus(2).quality
        // Link 2 counts as up for any quality above 0: quality 2 tints the cloud blue, and quality
        // 0 tints it with the disabled text colour.
        requireView().findViewById<ImageView>(R.id.iv_cloud).setColorFilter(Res.getColor(if (q2 > 0) R.color.geosurvey_color_blue else R.color.geosurvey_color_text_disable))
        fragments.forEach {
            if (it is IUpdatable) {
                it.onUpdate(System.currentTimeMillis())
            }
        }

        // Refresh the problem badge on each tab
        val count = adapter.count
        for (i in 0 until count) {
            // Only IProblemVisible pages run checkProblem, and their problemCount then sets the
            // badge on the tab at the same index.
            if (adapter.getItem(i) is IProblemVisible) {
                (adapter.getItem(i) as IProblemVisible).let { module ->
                    module.checkProblem()
                    // A null tab, returned when the strip has no view at that index, is skipped.
                    val tabView = requireView().findViewById<SmartTabLayout>(R.id.tabs).getTabAt(i)
                    if (tabView != null) {
                        tabView.findViewById<BadgeImageButton>(R.id.tv_id).let { button ->
                            button.badgeNumber = module.problemCount
                            // A count of 0 hides the badge, while 4 shows it with the number 4.
                            button.isShowBadge = module.problemCount > 0
                            button.invalidate()
                        }
                    }


                }
            }

        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        fillFragments()
        // With seven pages and a limit of five, pages 0 to 5 are kept while on page 0, and page 6
        // is created once the pager moves away from page 0.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 5
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // This must come before setViewPager, which builds the tab views through this provider.
        setCustomTabView()
        requireView().findViewById<SmartTabLayout>(R.id.tabs).setViewPager(requireView().findViewById(R.id.viewpager))
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            pop()
        }
    }

    override fun initListener() {
        // Sets the same pop() action that initView already sets on this button.
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            pop()
        }
    }


    private fun setCustomTabView() {
        requireView().findViewById<SmartTabLayout>(R.id.tabs).setCustomTabView { viewGroup, i, pagerAdapter ->
            val view = LayoutInflater.from(context).inflate(R.layout.main_uav_info_tab_item, viewGroup, false)
            val imgBtn = view?.findViewById<BadgeImageButton>(R.id.tv_id)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            // Zero width with weight 1 gives each of the seven tabs an equal share of the strip.
            params.width = 0
            params.weight = 1f
            view.layoutParams = params
            // The icon comes from the page at the same index, so tab order follows fillFragments.
            adapter.getItem(i).let {
                if (it is ITabFragment) {
                    imgBtn?.setImageResource(it.getTabIcon())
                }
            }
            return@setCustomTabView view
        }
    }


    /**
     * Adds the module, GNSS, battery, power, senses, camera and xlink pages in that order, each
     * given the same uav before it is added.
     */
    private fun fillFragments() {
        val moduleFragment = DetailFragmentModule()
        moduleFragment.uav = uav
        val gnssFragment = DetailFragmentGNSS()
        gnssFragment.uav = uav
        fragments.add(moduleFragment) //飞机
        fragments.add(gnssFragment)

        val powerFragment = DetailFragmentPower()
        powerFragment.uav = uav
        val cameraFragment = DetailFragmentCamera()
        cameraFragment.uav = uav
        val batteryFragment = DetailFragmentBattery()
        batteryFragment.uav = uav
        val sensesFragment = DetailFragmentSenses()
        sensesFragment.uav = uav
        fragments.add(batteryFragment)
        fragments.add(powerFragment)
        fragments.add(sensesFragment)
        fragments.add(cameraFragment)
        val xLinkFragment = DetailFragmentXLink5in1V2()
        xLinkFragment.uav = uav
        fragments.add(xLinkFragment)//通信
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared list makes getCount return 0 before the adapter is notified;
        // exceptions from either step are ignored.
        try {
            fragments.clear()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Pops this fragment, as the close button does, and returns true.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    class DetailPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Inherits PagerAdapter's default answer that every page is unchanged.
         */
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Tabs show only icons and badges, so each title is empty.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

    }
}
