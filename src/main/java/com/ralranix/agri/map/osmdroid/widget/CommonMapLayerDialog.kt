/*
 * A sliding dialog with up to three pickers: the base map, an optional weather layer and an
 * optional prescription figure. The setters store callbacks and initial choices and return the
 * dialog for chaining. onViewCreated reads those stored values once to fill each RecyclerView,
 * preselect a row and run the switch actions. A weather or prescription section is hidden when its
 * callback is still null at that point. On each tap, a list's change action refreshes the whole
 * adapter, then passes the tapped item and its new selection state to the matching callback.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.xdk.R
import com.ralranix.agri.base.widget.dialog.SlideDialog
import com.ralranix.agri.map.osmdroid.adapter.MapLayerAdapter
import com.ralranix.agri.map.osmdroid.adapter.PrescriptionFigureAdapter
import com.ralranix.agri.map.osmdroid.adapter.WeatherLayerAdapter
import com.ralranix.agri.map.osmdroid.bean.BaseItemData

class CommonMapLayerDialog : SlideDialog() {

    /**
     * Each callback is read at tap time through a safe call, so an action set after the view
     * exists still receives taps.
     */
    private var mapLayerChanged: ((BaseItemData, Boolean) -> Unit)? = null
    /**
     * Besides the item and its state, this callback also gets the tapped row's position.
     */
    private var prescriptionChanged: ((Int, BaseItemData, Boolean) -> Unit)? = null
    private var weatherChanged: ((BaseItemData, Boolean) -> Unit)? = null

    /**
     * Matched against each prescription row's tag ("cvi" or "hsv") to choose a preselected row;
     * null or empty preselects nothing.
     */
    private var algorithmName: String? = ""

    /**
     * Holds a layer id, not a list position; the default 1 matches the first base-map item.
     */
    private var mapLayerID = 1
    /**
     * The default -1 matches none of the weather ids 0, 1 and 5, so no weather row starts
     * selected.
     */
    private var weatherLayerID = -1
    private var streetSwitchAction:((SwitchSaoItem)->Unit)? = null
    private var noFlySwitchAction:((SwitchSaoItem)->Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_map_overlayer, container, false)
    }

    /**
     * The init steps run here, not in onCreateView, because each one calls requireView() and so
     * needs the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMap()
        initWeather()
        initPrescriptionFigure()
        initSwitch()
    }

    private fun initMap() {
        val adapter = MapLayerAdapter()

        val list = ArrayList<BaseItemData>()
        // The ids 1, 2 and 4 are the values that mapLayerID matches, and they differ from list
        // positions: id 4 sits at position 2.
        list.add(BaseItemData(1, R.drawable.map_img_map_satellite, requireContext().resources.getString(R.string.map_text_satellite_map)))
        list.add(BaseItemData(2, R.drawable.map_img_map_hd, requireContext().resources.getString(R.string.map_text_hd_map)))
        list.add(BaseItemData(4, R.drawable.map_img_map_hd, requireContext().resources.getString(R.string.map_text_hd_loacl_map)))
        adapter.setData(list)

        // Maps the stored id to a row, e.g. mapLayerID 4 gives 2 and an unknown id gives null.
        var i = getDataPosition(adapter.getData(), mapLayerID)
        // An unmatched id falls back to row 0, so one base map is always marked when the dialog
        // opens.
        adapter.selector.setSelected(i ?: 0, true)

        adapter.setChangeAction { position, item, selector ->
            adapter.notifyDataSetChanged()
            mapLayerChanged?.invoke(item, selector.isSelected(position))
        }

        val mapLayerList = requireView().findViewById<RecyclerView>(R.id.recycler_view_map_layer)
        mapLayerList.layoutManager = GridLayoutManager(context, 3)
        mapLayerList.adapter = adapter
    }

    private fun initWeather() {
        if (weatherChanged != null) {
            val adapter = WeatherLayerAdapter()

            val list = ArrayList<BaseItemData>()
            list.add(BaseItemData(0, R.drawable.map_img_map_rain, requireContext().resources.getString(R.string.map_text_rain)))
            list.add(BaseItemData(1, R.drawable.map_img_map_temp, requireContext().resources.getString(R.string.map_text_temperature)))
            list.add(BaseItemData(5, R.drawable.map_img_map_humidity, requireContext().resources.getString(R.string.map_text_humidity)))
            adapter.setData(list)

            // Unlike the base-map list, an unmatched id leaves every weather row unselected.
            getDataPosition(adapter.getData(), weatherLayerID)?.let {
                adapter.selector.setSelected(it, true)
            }

            adapter.setChangeAction { position, item, selector ->
                adapter.notifyDataSetChanged()
                weatherChanged?.invoke(item, selector.isSelected(position))
            }

            val weatherList = requireView().findViewById<RecyclerView>(R.id.recycler_view_weather_layer)
            weatherList.layoutManager = GridLayoutManager(context, 3)
            weatherList.adapter = adapter
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.view_weather_division).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_view_weather_layer).visibility = View.GONE
        }
    }

    private fun initPrescriptionFigure() {
        if (prescriptionChanged != null) {
            val adapter = PrescriptionFigureAdapter()

            val list = ArrayList<PrescriptionFigureAdapter.Data>()
            list.add(PrescriptionFigureAdapter.Data(0, R.drawable.map_img_map_cvi, requireContext().resources.getString(R.string.map_text_cvi_vegetational_cover), "cvi"))
            list.add(PrescriptionFigureAdapter.Data(1, R.drawable.map_img_map_hsv, requireContext().resources.getString(R.string.map_text_hsv_vegetational_cover), "hsv"))
            adapter.setData(list)

            // Scans the rows for the first one whose tag equals algorithmName; if no tag matches,
            // index stays -1 and nothing is selected.
            if (!algorithmName.isNullOrEmpty()) {
                var index = -1
                for (item in list) {
                    if (item.tag == algorithmName) {
                        index = list.indexOf(item)
                        break
                    }
                }

                if (index != -1) {
                    adapter.selector.setSelected(index, true)
                    adapter.notifyDataSetChanged()
                }
            }

            adapter.setChangeAction { position, item, selector ->
                adapter.notifyDataSetChanged()
                prescriptionChanged?.invoke(position, item, selector.isSelected(position))
            }

            val prescriptionFigure = requireView().findViewById<RecyclerView>(R.id.recycler_view_prescription_figure)
            // A single vertical column, unlike the three-column grids used for maps and weather.
            prescriptionFigure.layoutManager = LinearLayoutManager(context)
            prescriptionFigure.adapter = adapter
            prescriptionFigure.edgeEffectFactory
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.view_prescription_division).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_view_prescription_figure).visibility = View.GONE
        }
    }

    private fun initSwitch(){
        // Hands the street and no-fly switch views from the inflated layout to the caller; each
        // action runs once per view creation and is skipped when unset.
        streetSwitchAction?.invoke(requireView().findViewById(R.id.switch_street))
        noFlySwitchAction?.invoke(requireView().findViewById(R.id.switch_no_fly))
    }
    /**
     * Linear search for the first item whose id equals id; returns its index, or null for an empty
     * list or no match.
     */
    private fun getDataPosition(dataList: List<BaseItemData>, id: Int): Int? {
        for (i in 0 until dataList.size) {
            if (dataList[i].id == id) {
                return i
            }
        }

        return null
    }

    fun setPrescriptionChangedAction(action: (Int, BaseItemData, Boolean) -> Unit): CommonMapLayerDialog {
        prescriptionChanged = action
        return this
    }

    fun setMapLayerChangedAction(action: (BaseItemData, Boolean) -> Unit): CommonMapLayerDialog {
        mapLayerChanged = action
        return this
    }

    fun setWeatherChangedAction(action: (BaseItemData, Boolean) -> Unit): CommonMapLayerDialog {
        weatherChanged = action
        return this
    }

    /**
     * Used only while the prescription list is built, so a later change does not affect a dialog
     * that is already shown.
     */
    fun setAlgorithmName(algorithmName: String?): CommonMapLayerDialog {
        this.algorithmName = algorithmName
        return this
    }

    /**
     * Stores the action; it runs once, on the street switch, when the view is created.
     */
    fun setStreetSwitchAction(action: (SwitchSaoItem) -> Unit): CommonMapLayerDialog {
        streetSwitchAction = action
        return this
    }

    fun setNoFlySwitchAction(action: (SwitchSaoItem) -> Unit): CommonMapLayerDialog {
        noFlySwitchAction = action
        return this
    }
    /**
     * Takes a layer id such as 1, 2 or 4 rather than a list position, and is read only when the
     * view is created.
     */
    fun setMapLayer(layerID: Int): CommonMapLayerDialog {
        mapLayerID = layerID
        return this
    }

    fun setWeatherLayer(layerID: Int): CommonMapLayerDialog {
        weatherLayerID = layerID
        return this
    }
}
