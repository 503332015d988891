/*
 * A bottom-sheet picker for a province, then a city, then an optional county, each shown as a list
 * page inside a tabbed ViewPager. Provinces come from a bundled JSON asset parsed with Gson.
 * Cities and counties are fetched from the address service by the parent area's id inside
 * coroutines. Each pick clears the deeper picks and their tab titles. Confirming reports the
 * joined names and the deepest picked AreaInfo through AddressListener, while tapping the location
 * line resolves the device position to an area instead; every launched Job is tracked so dismissal
 * can cancel it.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.CheckAreaBean
import com.ralranix.deviceactivation.manager.XaLocationManager
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.AreaInfo
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.AreaAdapter
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.CityViewPagerAdapter
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.NetCheckUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.dialog.bottomdialog.BottomSheetDialog

import java.io.IOException
import java.io.InputStream
import java.util.Scanner

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CityAddressDialog(context: Context, listener: AddressListener)
    : BottomSheetDialog.CustomBottomSheetDialogBuilder(context) {
    /**
     * Pages are the item views held by mViewPagerAdapter: index 0 holds provinces, 1 cities and 2
     * counties, and each is added only after its data has loaded.
     */
    lateinit var viewPager: ViewPager


    private lateinit var tabLayout: TabLayout
    private lateinit var provinceRV: RecyclerView
    lateinit var cityRv: RecyclerView
    lateinit var countyRv: RecyclerView
    var listener: AddressListener = listener


    var mViewPagerAdapter: CityViewPagerAdapter = CityViewPagerAdapter()
    private var provinceAdapter: AreaAdapter = AreaAdapter()
    var cityAdapter: AreaAdapter = AreaAdapter()
    var countyAdapter: AreaAdapter = AreaAdapter()

    private var currentPosition = 0

    /**
     * Cleared top-down: picking a province nulls the city and county, and picking a city nulls the
     * county.
     */
    private var provinceAreaBean: AreaInfo? = null
    private var cityAreaBean: AreaInfo? = null
    private var countyAreaBean: AreaInfo? = null

    /**
     * Holds every coroutine launched by this dialog so that stopAll can cancel whatever is still
     * running.
     */
    var jobList = mutableListOf<Job>()

    /**
     * Shared by the city and county fetches; any thrown exception is logged and its raw text is
     * toasted.
     */
    private val handler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogUtils.e("CoroutineExceptionHandler got $exception")
        ToastUtils.showShort(exception.toString())
    }

    override fun createView(dialog: BottomSheetDialog): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_city_address, null)
        val sureBtn = view.findViewById<TextView>(R.id.sure_btn)
        // Province and city are required, county is optional. With a county the result is
        // "Province/City/County" plus the county bean, otherwise "Province/City" plus the city
        // bean. Dismissing first also fires the dismiss listener, which runs stopAll.
        sureBtn.setOnClickListener {
            if (provinceAreaBean == null) {
                ToastUtils.showShort(R.string.address_dialog_select_province)
                return@setOnClickListener
            }
            if (cityAreaBean == null) {
                ToastUtils.showShort(R.string.address_dialog_select_city)
                return@setOnClickListener
            }
            dialog.dismiss()
            if (countyAreaBean != null) {
                listener?.onResult("${provinceAreaBean!!.name}/${cityAreaBean!!.name}/${countyAreaBean!!.name}", countyAreaBean!!)
            } else {
                listener?.onResult("${provinceAreaBean!!.name}/${cityAreaBean!!.name}", cityAreaBean!!)
            }
        }
        val tvLocation = view.findViewById<TextView>(R.id.text_location)
        val locationManager = XaLocationManager.getInstance(context)
        val address = locationManager.address
        if (address == null) {
            tvLocation.text = ResUtil.getString(R.string.dialog_address_no_location)
        } else {
            try {
                // Uses the first full address line when the index is above 0; otherwise, for
                // example with index 0, it shows "adminArea-locality".
                if (address.maxAddressLineIndex > 0) {
                    tvLocation.text = address.getAddressLine(0)
                } else {
                    tvLocation.text = "${address.adminArea}-${address.locality}"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Tapping the location resolves the current position to an area and returns it directly
        tvLocation.setOnClickListener {
            // The location is read again at tap time, because it may have changed since the view
            // was built.
            val address1 = XaLocationManager.getInstance(context).address
            if (address1 == null) {
                ToastUtils.showShort(ResUtil.getString(R.string.dialog_address_no_location))
            } else {

                // This launch has its own handler, so a failed lookup shows the not-found message
                // rather than the raw exception text.
                val job = MainScope().launch(CoroutineExceptionHandler { _, exception ->
                    LogUtils.e("CoroutineExceptionHandler got $exception")
                    ToastUtils.showShort(R.string.address_not_found)
                }) {
                    // An async that is awaited at once just waits for the lookup, the same as
                    // calling it directly inside this coroutine.
                    val addressResult = async {
                        ActivationNetService.getAddressService().getAddressLocation(address1.latitude.toString(), address1.longitude.toString())
                    }.await()
                    // Success needs both status 200 and non-null data. The display string is built
                    // from the device Address, while the returned area is passed as the bean.
                    if (addressResult.status == 200 && addressResult.data != null) {
                        LogUtils.d(addressResult.data.toString())
                        listener.onResult("${address1.adminArea}/${address1.locality}", addressResult.data!!)
                        dialog.dismiss()
                    } else {
                        LogUtils.e("查询地址出错 got $addressResult.message")
                        ToastUtils.showShort(R.string.address_not_found)
                    }
                }
                jobList.add(job)
            }
        }

        // initView must run first, because initData adds provinceRV, which initView creates.
        initView(view)
        initData()
        // Cancels any pending requests so that late responses stop once the dialog is closed.
        dialog.setOnDismissListener {
            stopAll()
        }
        return view
    }

    private fun initView(view: View) {
        viewPager = view.findViewById(R.id.view_pager)
        viewPager.adapter = mViewPagerAdapter
        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // Only onPageSelected does work here, storing the visible page index.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // These lists are created in code and are not part of the pager until their data arrives.
        provinceRV = RecyclerView(context)
        provinceRV.adapter = provinceAdapter
        provinceRV.layoutManager = LinearLayoutManager(provinceRV.context)
        cityRv = RecyclerView(context)
        cityRv.adapter = cityAdapter
        cityRv.layoutManager = LinearLayoutManager(cityRv.context)
        countyRv = RecyclerView(context)
        countyRv.adapter = countyAdapter
        countyRv.layoutManager = LinearLayoutManager(countyRv.context)

        // A province pick resets the city and county titles to placeholders and empties the county
        // list. The city list is only replaced once the new fetch succeeds.
        provinceAdapter.setOnItemClickListener(object : AreaAdapter.OnItemClickListener {
            override fun onItemClick(data: CheckAreaBean, position: Int) {
                provinceAreaBean = data.areaBean
                cityAreaBean = null
                countyAreaBean = null
                mViewPagerAdapter.updateTitle(0, data.areaBean.name)
                mViewPagerAdapter.updateTitle(1, ResUtil.getString(R.string.dialog_address_city))
                mViewPagerAdapter.updateTitle(2, ResUtil.getString(R.string.dialog_address_county))
                LogUtils.d(data.toString())
                countyAdapter.dataList.clear()
                countyAdapter.notifyDataSetChanged()
                getCityArea(data.areaBean.id)
            }
        })
        cityAdapter.setOnItemClickListener(object : AreaAdapter.OnItemClickListener {
            override fun onItemClick(data: CheckAreaBean, position: Int) {
                cityAreaBean = data.areaBean
                countyAreaBean = null
                mViewPagerAdapter.updateTitle(1, data.areaBean.name)
                mViewPagerAdapter.updateTitle(2, ResUtil.getString(R.string.dialog_address_county))
                // The tab text is also set directly, next to the adapter title update.
                tabLayout.getTabAt(1)?.text = data.areaBean.name
                getCountyArea(data.areaBean.id)
            }
        })
        countyAdapter.setOnItemClickListener(object : AreaAdapter.OnItemClickListener {
            override fun onItemClick(data: CheckAreaBean, position: Int) {
                countyAreaBean = data.areaBean
                tabLayout.getTabAt(2)?.text = data.areaBean.name
            }
        })

    }

    /**
     * When offline, this shows a toast and returns before any job is created. The request runs on
     * Dispatchers.Default, and the result is handled back on the main dispatcher.
     */
    private fun getCityArea(guid: Int) {
        if (!NetCheckUtil.checkNet(context)) {
            ToastUtils.showShort(R.string.device_no_network)
            return
        }
        val job = MainScope().launch(handler) {
            val result = withContext(Dispatchers.Default) {
                return@withContext ActivationNetService.getAddressService().getAddressArea(ActivationUtil.mUser.accessToken, guid.toString())
            }
            LogUtils.e("result $result")
            if (result.status == 200) {
                if (result.data.isNullOrEmpty()) {
                    ToastUtils.showShort(R.string.dialog_address_get_null)
                } else {
                    cityAdapter.dataList = areaBeanToCheckList(result.data!!.toMutableList())
                    // A size of 1 or less means only the province page exists, so the city page is
                    // inserted at index 1 once. For example, the first pick grows the size from 1
                    // to 2, and later picks only refresh the existing list.
                    if (mViewPagerAdapter.itemViews.size <= 1) {
                        mViewPagerAdapter.itemViews.add(1, cityRv)
                        mViewPagerAdapter.updateTitle(1, ResUtil.getString(R.string.dialog_address_city))
                    } else {
                        cityAdapter.notifyDataSetChanged()
                    }
                    mViewPagerAdapter.notifyDataSetChanged()
                    // Moves the user forward to the freshly filled city page with animation.
                    viewPager.setCurrentItem(1, true)
                }
            } else {
                // A non-200 status or empty data leaves the existing pages and lists untouched.
                ToastUtils.showShort(R.string.dialog_address_get_null)
            }
        }
        jobList.add(job)
    }

    private fun getCountyArea(guid: Int) {
        if (!NetCheckUtil.checkNet(context)) {
            ToastUtils.showShort(R.string.device_no_network)
            return
        }
        val job = MainScope().launch(handler) {
            val result = withContext(Dispatchers.Default) {
                return@withContext ActivationNetService.getAddressService().getAddressArea(ActivationUtil.mUser.accessToken, guid.toString())
            }
            LogUtils.e("result $result")
            if (result.status == 200) {
                if (result.data.isNullOrEmpty()) {
                    ToastUtils.showShort(R.string.dialog_address_get_null)
                } else {
                    countyAdapter.dataList = areaBeanToCheckList(result.data!!.toMutableList())
                    // The county page is inserted at index 2 only while at most two pages exist.
                    // Its list is refreshed in both cases.
                    if (mViewPagerAdapter.itemViews.size <= 2) {
                        mViewPagerAdapter.itemViews.add(2, countyRv)
                        mViewPagerAdapter.updateTitle(2, ResUtil.getString(R.string.dialog_address_county))
                    }
                    countyAdapter.notifyDataSetChanged()
                    mViewPagerAdapter.notifyDataSetChanged()
                    viewPager.setCurrentItem(2, true)
                }
            } else {
                ToastUtils.showShort(R.string.dialog_address_get_null)
            }
        }
        jobList.add(job)
    }


    /**
     * If the asset is missing or empty, nothing is added and the pager stays without pages.
     */
    private fun initData() {
        val result = getOriginalProvinceData(context)
        if (!result.isNullOrEmpty()) {
            // The TypeToken keeps the generic List<AreaInfo> type, so Gson builds AreaInfo
            // elements rather than maps.
            val provinceList = Gson().fromJson<List<AreaInfo>>(result, object : TypeToken<List<AreaInfo>>() {}.type)
            provinceAdapter.dataList = areaBeanToCheckList(provinceList.toMutableList())
            mViewPagerAdapter.itemViews.add(0, provinceRV)
            mViewPagerAdapter.updateTitle(0, ResUtil.getString(R.string.please_select))
            provinceAdapter.notifyDataSetChanged()
            mViewPagerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Wraps each AreaInfo in a CheckAreaBean in the same order; an empty input gives an empty
     * list.
     */
    fun areaBeanToCheckList(list: MutableList<AreaInfo>): MutableList<CheckAreaBean> {
        val result = mutableListOf<CheckAreaBean>()
        for (i in list.indices) {
            result.add(CheckAreaBean(list[i]))
        }
        return result
    }

    /**
     * Any failure to open or read the asset is printed and turned into a null result.
     */
    fun getOriginalProvinceData(context: Context): String? {
        return try {
            val isr: InputStream = context.assets.open("provice.json")
            convertStreamToString(isr)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun convertStreamToString(`is`: InputStream): String? {
        var result: String? = null
        try {
            // The "\\A" delimiter matches only the start of input, so one next() call returns the
            // whole stream as a single token. An empty stream makes hasNext false and leaves the
            // result null.
            val reader = Scanner(`is`, "UTF-8").useDelimiter("\\A")
            if (reader.hasNext()) {
                result = reader.next()
            }
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Cancels only the jobs that are still active, then forgets all of them; cancellation takes
     * effect at the coroutines' next suspension point.
     */
    fun stopAll() {
        for (job in jobList) {
            if (job.isActive) {
                job.cancel()
            }
        }
        jobList.clear()
    }

    /**
     * Receives the display string and the deepest area that was picked or resolved.
     */
    interface AddressListener {
        fun onResult(address: String, areaBean: AreaInfo)
    }
}
