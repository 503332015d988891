/*
 * Shows a map measuring control with two buttons: Mark appends the map's current center to the
 * measure data, and Close removes the fragment. The data is then handed to an overlay, and the map
 * is redrawn. The overlay is created and added to the map's overlay manager in onStart and removed
 * in onStop, so it is on the map only while the fragment is started. map must be assigned before
 * the view is created and before onStart runs.
 */
package com.ralranix.agri.map.osmdroid.tool

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmMeasureToolOverlay

class MeasureToolFragment2 : Fragment() {
    lateinit var map: IMap
    lateinit var data: MeasureData

    /**
     * Bottom margin of the button group in dp. The setter applies it at once only when the
     * fragment is added; otherwise onViewCreated applies the stored value.
     */
    var paddingBottom: Int = 8
        set(value) {
            field = value
            if (isAdded) {
                updateButtonMarginBottom(value)
            }
        }

    private var measureOverlay: OsmMeasureToolOverlay? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xdk_map_control_measure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            // When the fragment has no manager, the click does nothing.
            val fragmentManager = fragmentManager ?: return@setOnClickListener
            fragmentManager.beginTransaction().remove(this).commit()
        }

        requireView().findViewById<ImageButton>(R.id.btn_mark).setOnClickListener {
            // The point recorded is whatever lies under the map center at the moment of the tap.
            val cp = map.center
            data?.let { data ->
                data.add(cp.latitude, cp.longitude)

                // Re-assigning the data lets the overlay draw the new point, and invalidate
                // triggers the redraw.
                measureOverlay?.data = data

                map.invalidate()
            }
        }

        // Negative values leave the layout's own margin in place.
        if (paddingBottom > -1) {
            updateButtonMarginBottom(paddingBottom)
        }
    }

    private fun updateButtonMarginBottom(value: Int) {
        val marginHelper = requireView().findViewById<ConstraintLayout>(R.id.vg_map_measure_top)
        requireView().findViewById<ConstraintLayout>(R.id.vg_map_measure_top).let { view ->
            (view.layoutParams as FrameLayout.LayoutParams).apply {
                // Converts dp to pixels and truncates, so 8 dp at density 2.0 gives 16 px.
                bottomMargin =
                    (value * requireView().findViewById<ConstraintLayout>(R.id.vg_map_measure_top).resources.displayMetrics.density).toInt()
            }
        }
        // Re-assign so the changed margin is laid out
        marginHelper.layoutParams = marginHelper.layoutParams
    }

    override fun onStart() {
        super.onStart()

        // A new overlay is built on each start, and it picks up data only if data was assigned
        // earlier.
        measureOverlay = OsmMeasureToolOverlay(map)
        if (this::data.isInitialized) {
            measureOverlay?.data = data
        }

        val mapOverlayManager = map.overlayManager
        mapOverlayManager.add(measureOverlay!!)

        map.invalidate()
    }

    override fun onStop() {
        super.onStop()
        val mapOverlayManager = map.overlayManager
        // measureOverlay is non-null here because onStart always sets it before onStop can run.
        mapOverlayManager.remove(measureOverlay!!)

        map.invalidate()
    }
}
