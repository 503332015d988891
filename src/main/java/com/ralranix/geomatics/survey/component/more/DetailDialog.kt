/*
 * Shows a full-screen, cancelable dialog with one icon tab per detail page of a single Uav, which
 * the caller must assign before the view is created. initView builds seven child fragments that
 * share that Uav and hands them to a ViewPager through DetailPagerAdapter. SmartTabLayout gets a
 * custom tab view holding a badge button. While resumed, the dialog is registered on Bus, and each
 * UIUpdateEvent refreshes the online/offline title, calls onUpdate on every IUpdatable page and
 * recounts problems to redraw each tab's badge.
 */
package com.ralranix.geomatics.survey.component.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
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
class DetailDialog : BaseDialogFragment() {

    lateinit var uav: Uav
    /**
     * These labels are resolved once, when the dialog is constructed, and appended to the uav name
     * in the title: the online label when isOnline() is true, the offline label otherwise.
     */
    private val onLine = Res.getString(R.string.common_online)
    private val offLine = Res.getString(R.string.common_offline)
    /**
     * The adapter keeps this same list instance, so pages added by fillFragments and the clear in
     * onDestroy are what the adapter reports through getCount.
     */
    private var fragments = ArrayList<Fragment>()
    /**
     * Built on first use with childFragmentManager, so the pages are children of this dialog.
     */
    private val adapter by lazy {
        DetailPagerAdapter(childFragmentManager, fragments)
    }

    /**
     * The layout is handed to the base class through setContentView before super.onCreateView,
     * which returns the view that is shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setContentView(inflater, R.layout.uav_detail_v3)
        setFullScreen(true)
        setCancelable(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system has no uav to show, so it closes instead.
        if (!::uav.isInitialized) {
            dismiss()
            return
        }
        initView(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }


    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }


    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {


        // Events can arrive after the view is gone or when uav was never set, and both cases
        // return before any requireView call.
        if (!isAdded || !::uav.isInitialized) {
            return
        }

        Timber.d("onUpdate")
        requireView().findViewById<TextView>(R.id.tv_title).text = "${uav.name} ${if (uav.isOnline()) onLine else offLine}"
        setTitle("${uav.name} ${if (uav.isOnline()) onLine else offLine}")

        // Every page gets the same wall-clock timestamp for one event.
        fragments.forEach {
            if (it is IUpdatable) {
                it.onUpdate(System.currentTimeMillis())
            }
        }

        // Refresh the problem badge on each tab
        val count = adapter.count
        for (i in 0 until count) {
            // Pages that do not implement IProblemVisible keep whatever badge state their tab
            // already had.
            if (adapter.getItem(i) is IProblemVisible) {
                (adapter.getItem(i) as IProblemVisible).let { module ->
                    module.checkProblem()
                    // getTabAt returns null when the tab strip has no view at that index, and that
                    // tab is skipped.
                    val tabView = requireView().findViewById<SmartTabLayout>(R.id.tabs).getTabAt(i)
                    if (tabView != null) {
                        tabView.findViewById<BadgeImageButton>(R.id.tv_id).let { button ->
                            button.badgeNumber = module.problemCount
                            // A problemCount of 0 hides the badge, while 3 shows it with the
                            // number 3.
                            button.isShowBadge = module.problemCount > 0
                            button.invalidate()
                        }
                    }


                }
            }

        }

    }

    fun initView(savedInstanceState: Bundle?) {
        fillFragments()
        // With seven pages and a limit of five, pages up to five away from the current one stay
        // alive: from page 0, pages 0 to 5 exist, and page 6 is created once the pager moves on.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 5
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // The tab provider must be set before setViewPager, which builds the tab views from it.
        setCustomTabView()
        requireView().findViewById<SmartTabLayout>(R.id.tabs).setViewPager(requireView().findViewById(R.id.viewpager))
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
    }


    private fun setCustomTabView() {
        requireView().findViewById<SmartTabLayout>(R.id.tabs).setCustomTabView { viewGroup, i, pagerAdapter ->
            val view = LayoutInflater.from(context).inflate(R.layout.main_uav_info_tab_item, viewGroup, false)
            val imgBtn = view?.findViewById<BadgeImageButton>(R.id.tv_id)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            // Zero width with weight 1 splits the strip evenly, so each of the seven tabs takes
            // one seventh.
            params.width = 0
            params.weight = 1f
            view.layoutParams = params
            // The icon comes from the page at the same index, so tab order follows the order of
            // fillFragments.
            adapter.getItem(i).let {
                if (it is ITabFragment) {
                    imgBtn?.setImageResource(it.getTabIcon())
                }
            }
            return@setCustomTabView view
        }
    }


    /**
     * Page order is module, GNSS, battery, power, senses, camera, then xlink, and every page gets
     * the same uav reference before it is added.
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
        // Emptying the shared list drops the adapter count to zero before the adapter is notified;
        // any exception thrown here is ignored.
        try {
            fragments.clear()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    class DetailPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Delegates to PagerAdapter's default, which treats every page as unchanged on
         * notifyDataSetChanged.
         */
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        /**
         * Titles are empty because each tab shows only its icon and badge.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

    }
}
