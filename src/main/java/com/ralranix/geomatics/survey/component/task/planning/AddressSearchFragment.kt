/*
 * Lets the user find a place by typed keyword, hand its coordinates to whoever set
 * mOnGetResultListener, and then close itself. With a Chinese default locale, typing drives Baidu
 * suggestion requests, and a confirmed keyword or a picked suggestion goes to Baidu POI city
 * search; with other locales a confirmed keyword goes to the Bing place search through GeoService.
 * Each confirmed term or picked suggestion is written as an AddressEntity, and the history list
 * observed from AddressViewModel shows those entries so they can be re-run or deleted. A Baidu
 * LocationClient updates currentCity, which scopes later Baidu requests. Baidu and stored
 * coordinates pass through gpsCoordinateConvert before delivery, while Bing points are delivered
 * as returned.
 */
package com.ralranix.geomatics.survey.component.task.planning

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.dorravia.support.geo.LatLng as XLatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.OnSimpleItemTouchListener
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.cloud.model.geo.BingMapApiResult
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.AddressEntity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.task.AddressViewModel
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.SimpleTask
import java.util.Locale

class AddressSearchFragment : BaseFragment(), View.OnClickListener,
    OnGetPoiSearchResultListener,
    OnGetSuggestionResultListener {

    /**
     * Receives Baidu location fixes; its only effect is to overwrite currentCity.
     */
    private val myListener = MyLocationListener()
    /**
     * City passed to every Baidu suggestion and POI request; it keeps this preset name until the
     * location listener reports a different, non-null city.
     */
    private var currentCity = "广州"

    private val viewModel = AddressViewModel()

    private lateinit var mLocationClient: LocationClient
    private lateinit var mPoiSearch: PoiSearch
    private lateinit var mSuggestionSearch: SuggestionSearch
    /**
     * These lateinit fields are assigned in initView (sugAdapter only when the first suggestion
     * result arrives), so they must not be read before those points.
     */
    private lateinit var keysAdapter: HistoryKeysAdapter
    private lateinit var sugAdapter: AddressAdapter
    /**
     * Fixed once per view in initView; it picks Bing or Baidu for confirmed searches and makes
     * Baidu suggestion results be ignored.
     */
    private var useGlobalSearchApi = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_address_search
    }

    /**
     * Returning true tells the caller the back press is handled after this fragment is popped.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Receives the chosen point; while it is null, most result paths neither deliver anything nor
     * pop.
     */
    var mOnGetResultListener: OnGetSearchResult? = null

    interface OnGetSearchResult {
        fun onGetResult(position: com.dorravia.support.geo.LatLng)
    }

    fun setListener(listener: OnGetSearchResult) {
        mOnGetResultListener = listener
    }

    /**
     * Order matters here: the suggestion touch listener and the text watcher use mPoiSearch and
     * mSuggestionSearch, so both must exist before the user can touch or type.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // Any non-Chinese default language, such as English, switches confirmed searches to the
        // Bing API.
        useGlobalSearchApi = Locale.getDefault().language != Locale.CHINA.language

        requireView().findViewById<TextView>(R.id.btn_search).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btn_delete).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.rv_history_keys).apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        requireView().findViewById<RecyclerView>(R.id.rv_history_keys)
            .addItemDecoration(
                DividerItemDecoration(
                    requireActivity(),
                    DividerItemDecoration.VERTICAL
                )
            )

        requireView().findViewById<RecyclerView>(R.id.rv_suggestion_keys).apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        requireView().findViewById<RecyclerView>(R.id.rv_suggestion_keys)
            .addItemDecoration(
                DividerItemDecoration(
                    requireActivity(),
                    DividerItemDecoration.VERTICAL
                )
            )
        // Picking a suggestion records it and then either delivers its point directly or, if it
        // has none, runs a POI search on its key and lets onGetPoiResult finish.
        requireView().findViewById<RecyclerView>(R.id.rv_suggestion_keys).addOnItemTouchListener(
            OnSimpleItemTouchListener(
                requireActivity(),
                object : OnSimpleItemTouchListener.OnItemTouchListener {
                    override fun onItemClick(view: View, position: Int) {
                        val it = sugAdapter.getItem(position)
                        if (it.key != null) {
                            // Type 1 marks an entry that carries coordinates and type 0 one that
                            // is only a keyword; the history adapter uses this to decide what a
                            // later tap does.
                            saveAddress(AddressEntity().apply {
                                name = it.key
                                updateAt = UnixTime.now()
                                if (it.pt != null) {
                                    type = 1
                                    lat = it.pt.latitude
                                    lng = it.pt.longitude
                                } else {
                                    type = 0
                                }
                            })
                        }
                        if (it.pt != null) {
                            val w = gpsCoordinateConvert(it.pt)
                            mOnGetResultListener?.apply {
                                onGetResult(w)
                                pop()
                            }
                        } else {
                            mPoiSearch.searchInCity(
                                PoiCitySearchOption()
                                    .city(currentCity)
                                    .cityLimit(false)
                                    .keyword(it.key)
                                    .pageNum(0)
                            )
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }

                })
        )

        // The history adapter starts empty and is filled by the observer registered at the end of
        // this method.
        keysAdapter =
            HistoryKeysAdapter()

        requireView().findViewById<RecyclerView>(R.id.rv_history_keys).apply {
            adapter = keysAdapter
        }

        locationServiceInit()

        mPoiSearch = PoiSearch.newInstance()
        mPoiSearch.setOnGetPoiSearchResultListener(this)


        mSuggestionSearch = SuggestionSearch.newInstance()
        mSuggestionSearch.setOnGetSuggestionResultListener(this)


        requireView().findViewById<EditText>(R.id.search_view)
            .addTextChangedListener(object : TextWatcher {
                // Each edit hides or shows the clear, search and suggestion controls, and it sends
                // a new suggestion request for the whole current text, whose answer comes back in
                // onGetSuggestionResult.
                override fun afterTextChanged(s: Editable) {
                    requireView().findViewById<RecyclerView>(R.id.rv_suggestion_keys).visibility =
                        if (s.isEmpty()) View.GONE else View.VISIBLE

                    requireView().findViewById<ImageButton>(R.id.btn_delete).visibility =
                        if (s.isEmpty()) View.GONE else View.VISIBLE

                    requireView().findViewById<TextView>(R.id.btn_search).visibility =
                        if (s.isEmpty()) View.GONE else View.VISIBLE

                    requireView().findViewById<View>(R.id.divider).visibility =
                        if (s.isEmpty()) View.GONE else View.VISIBLE

                    mSuggestionSearch.requestSuggestion(
                        SuggestionSearchOption().keyword(s.toString())
                            .city(currentCity)
                            .citylimit(false)
                    )

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

            })

        // Each emission replaces the whole history list through addData, so deletions made by the
        // row delete buttons appear only when a new list is emitted.
        viewModel.getHistoryKeys().observe(this, Observer {
            if (it != null) {
                if (it.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_history).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_history).visibility = View.VISIBLE
                }
                keysAdapter.addData(it)
            }
        })

    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        requireView().findViewById<EditText>(R.id.search_view).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            // Returning false for other actions or empty text leaves the keystroke to default
            // handling; true consumes it after the search is started and the keyboard is hidden.
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val city = currentCity
                    val content = requireView().findViewById<EditText>(R.id.search_view).text
                    if (TextUtils.isEmpty(content)) {
                        return false
                    }
                    val searchKey = content.toString()

                    // The term is stored as type 0 before the search runs, so it appears in
                    // history even if nothing is found.
                    saveAddress(AddressEntity().apply {
                        name = searchKey
                        type = 0
                        updateAt = UnixTime.now()
                    })

                    if (useGlobalSearchApi) {
                        searchByBingMapApi(searchKey)
                    } else {
                        mPoiSearch.searchInCity(
                            PoiCitySearchOption()
                                .city(city)
                                .cityLimit(false)
                                .keyword(searchKey)
                                .pageNum(0)
                        )
                    }

                    (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        requireView().findViewById<EditText>(R.id.search_view).windowToken,
                        0
                    )
                    return true
                }
                return false
            }

        })
    }

    /**
     * Hands the insert to a SimpleTask and ignores the outcome, so callers continue at once
     * without knowing whether the write succeeded.
     */
    private fun saveAddress(address: AddressEntity) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                PrivateDB.getDatabase().addressDao().insert(address)
                return true
            }

        }.start()
    }

    /**
     * Asks for address details so fixes can carry a city, and starts updates right away; the
     * client is stopped in onDestroy.
     */
    private fun locationServiceInit() {
        mLocationClient = LocationClient(requireActivity())
        mLocationClient.registerLocationListener(myListener)
        LocationClientOption().apply {
            setIsNeedAddress(true) // 是否包含地址
            mLocationClient.setLocOption(this)
        }

        mLocationClient.start()
    }

    /**
     * Releases the two Baidu search objects and stops location updates before the base teardown.
     */
    override fun onDestroy() {
        mPoiSearch.destroy()
        mSuggestionSearch.destroy()
        mLocationClient.stop()
        super.onDestroy()
    }

    override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {

    }

    /**
     * Handles Baidu POI answers: a null result or not-found shows a toast, success delivers the
     * first POI's location, and an ambiguous keyword lists the suggested cities. Other error codes
     * are ignored.
     */
    override fun onGetPoiResult(result: PoiResult?) {
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtils.showToast("未找到结果")
            return
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            val point = result.allPoi[0].location
            point?.run {
                val w = gpsCoordinateConvert(this)
                mOnGetResultListener?.apply {
                    onGetResult(w)
                }
                // This pop happens whenever the first POI has a location, even when no listener is
                // set.
                pop()
            }

            return
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // Builds a message naming each suggested city followed by a comma, e.g. two cities A
            // and B give the fixed prefix, "A,B," and then the fixed suffix.
            var strInfo = "在"
            result.suggestCityList.forEach {
                strInfo += it.city
                strInfo += ","
            }
            strInfo += "找到结果"
            ToastUtils.showToast(strInfo)
        }
    }

    override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult?) {

    }

    /**
     * Rebuilds the suggestion adapter from scratch on every answer instead of updating the old
     * one, and it does nothing in the Bing mode.
     */
    override fun onGetSuggestionResult(res: SuggestionResult?) {
        if (res == null || res.allSuggestions == null) {
            return
        }

        if (useGlobalSearchApi) {
            return
        }

        val sugData = res.allSuggestions
        sugAdapter =
            AddressAdapter(sugData)
        requireView().findViewById<RecyclerView>(R.id.rv_suggestion_keys).apply {
            adapter = sugAdapter
        }
        sugAdapter.notifyDataSetChanged()
    }

    /**
     * The search button repeats the keyboard search action: store the term as type 0, search with
     * the mode's API, and hide the keyboard.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_delete -> {
                // Clearing the text triggers afterTextChanged, which hides the suggestion list and
                // these buttons again.
                requireView().findViewById<EditText>(R.id.search_view).setText("")
            }
            R.id.btn_search -> {
                val city = currentCity
                val content = requireView().findViewById<EditText>(R.id.search_view).text
                if (TextUtils.isEmpty(content)) {
                    return
                }
                val searchKey = content.toString()
                saveAddress(AddressEntity().apply {
                    name = searchKey
                    type = 0
                    updateAt = UnixTime.now()
                })
                if (useGlobalSearchApi) {
                    searchByBingMapApi(searchKey)
                } else {
                    mPoiSearch.searchInCity(
                        PoiCitySearchOption()
                            .city(city)
                            .cityLimit(false)
                            .keyword(searchKey)
                            .pageNum(0)
                    )
                }

                (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    requireView().findViewById<EditText>(R.id.search_view).windowToken,
                    0
                )

            }
        }
    }

    /**
     * Runs the blocking HTTP call inside a SimpleTask and reduces the response to the first point
     * of the first resource set, or to null.
     */
    private fun searchByBingMapApi(keyword: String) {
        LogUtils.d("placeSearch: key:$keyword")

        object :
            SimpleTask<BingMapApiResult.ResourceSetsBean.ResourcesBean.PointBean?>() {
            override fun run(): BingMapApiResult.ResourceSetsBean.ResourcesBean.PointBean? {
                val call = GeoService.bingPlaceApi.placeSearch(keyword)
                val response = call.execute()
                // Yields a point only when the HTTP call succeeds, the body's statusCode is 200,
                // at least one resource set exists and its estimatedTotal is above zero; every
                // other case falls through to null.
                if (response.isSuccessful) {
                    response.body()!!.apply {
                        if (statusCode == 200) {
                            val it = resourceSets
                            if (it.size > 0) {
                                it[0].apply {
                                    if (estimatedTotal > 0) {
                                        return resources[0].point
                                    }
                                }
                            }
                        }
                    }
                }
                return null
            }

            override fun onSuccess(data: BingMapApiResult.ResourceSetsBean.ResourcesBean.PointBean?) {
                // No match in the response reads the same as a failed search.
                if (data == null) {
                    ToastUtils.showToast(Res.getString(R.string.address_search_no_results_found))
                    return
                }
                // The first coordinate is used as latitude and the second as longitude, and no
                // conversion is applied, unlike the Baidu paths.
                val point = com.dorravia.support.geo.LatLng(data.coordinates[0], data.coordinates[1])
                mOnGetResultListener?.apply {
                    onGetResult(point)
                    pop()
                }
            }

            // A thrown request, such as a network failure, shows the same message as a search with
            // no match.
            override fun onError(e: Throwable) {
                ToastUtils.showToast(Res.getString(R.string.address_search_no_results_found))
            }
        }.start()
    }

    /**
     * Inner class so it can write the fragment's currentCity.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            location.run {

                location.city.apply {
                    // Skips null cities so a fix without address data keeps the last known city.
                    if (location.city != null && currentCity != location.city
                    ) {
                        currentCity = location.city
                    }
                }
            }
        }
    }

    /**
     * Shows Baidu suggestions by key; the list is fixed at construction, so new results need a new
     * adapter.
     */
    class AddressAdapter(private val mDataSet: List<SuggestionResult.SuggestionInfo>) :
        RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

        class ViewHolder(v: View) :
            RecyclerView.ViewHolder(v) {

            val textView: TextView
            private val btnDelete: ImageButton

            init {
                textView =
                    v.findViewById(R.id.textView)
                v.findViewById<ImageView>(R.id.iv_item_tag).setImageResource(R.mipmap.ic_search_tag)

                btnDelete = v.findViewById(R.id.ibtn_delete)
                // Suggestion rows share the history row layout, so the delete button is hidden and
                // the search tag icon is set.
                btnDelete.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.task_search_address_item, viewGroup, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.textView.text =
                mDataSet[position].key
        }

        /**
         * Gives the touch listener in initView the suggestion under the tapped position.
         */
        fun getItem(position: Int): SuggestionResult.SuggestionInfo {
            return mDataSet[position]
        }

        override fun getItemCount(): Int {
            return mDataSet.size
        }
    }

    /**
     * Inner class because its row clicks use requireView, pop and the fragment's result listener.
     */
    inner class HistoryKeysAdapter :
        RecyclerView.Adapter<HistoryKeysAdapter.ViewHolder>() {

        val data: MutableList<AddressEntity> = mutableListOf()

        /**
         * Replaces the list rather than appending, so each call shows exactly the given entries.
         */
        fun addData(addresses: List<AddressEntity>) {
            data.clear()

            data.addAll(addresses)
            notifyDataSetChanged()
        }

        inner class ViewHolder(v: View) :
            RecyclerView.ViewHolder(v) {

            val rootView: View
            val textView: TextView
            val btnDelete: ImageButton
            val imgView: ImageView

            init {
                rootView = v
                textView = v.findViewById(R.id.textView)
                btnDelete = v.findViewById(R.id.ibtn_delete)
                imgView = v.findViewById(R.id.iv_item_tag)

                // The row layout is shared with AddressAdapter, which hides this button, so it is
                // shown here explicitly.
                btnDelete.visibility = View.VISIBLE
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.task_search_address_item, viewGroup, false)
            return ViewHolder(v)
        }

        /**
         * Listeners are set again on each bind and capture the entry at this position, so a
         * recycled row always acts on the entry it currently shows.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val it = data[position]
            viewHolder.textView.text = it.name
            if (it.type == 0) {
                viewHolder.imgView.setImageResource(R.mipmap.ic_history_tag)
            } else {
                viewHolder.imgView.setImageResource(R.mipmap.ic_positon_tag)
            }
            viewHolder.btnDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    object : SimpleTask<Boolean>() {
                        override fun run(): Boolean {
                            // Deletes by name, so every stored entry with that name goes; the
                            // visible list waits for the next history emission.
                            PrivateDB.getDatabase().addressDao().delete(it.name)
                            return true
                        }

                    }.start()
                }

            })
            viewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A keyword entry (type 0) is put back into the search box, which triggers new
                    // suggestions; an entry with coordinates is converted and delivered at once.
                    if (it.type == 0) {
                        requireView().findViewById<EditText>(R.id.search_view)
                            .setText(it.name)
                    } else {
                        val w = gpsCoordinateConvert(LatLng(it.lat, it.lng))
                        mOnGetResultListener?.apply {
                            onGetResult(w)
                            pop()
                        }
                    }
                }

            })
        }

        fun getItem(position: Int): AddressEntity {
            return data[position]
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}

// Approximates the reverse conversion by applying the GPS offset once and mirroring it back
internal fun gpsCoordinateConvert(baiduP: LatLng): XLatLng {
    // Converts the input as if it were GPS, giving a point shifted by the Baidu offset, and then
    // reflects the input across that point by computing 2 × input − converted.
    val converter = CoordinateConverter()
    converter.from(CoordinateConverter.CoordType.GPS)
    converter.coord(baiduP)
    val desLatLng = converter.convert()
    // Example: for an input latitude of 23.000 and a converted latitude of 23.003, the result is
    // 46.000 − 23.003 = 22.997, the input moved back by the same offset.
    val latitude = baiduP.latitude * 2 - desLatLng.latitude
    val longitude = baiduP.longitude * 2 - desLatLng.longitude
    return XLatLng(latitude, longitude)
}
