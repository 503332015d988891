/*
 * Combines an osmdroid map, its layer helper and a widget bar in one FrameLayout. The layout it
 * inflates supplies the map container and the widgets.
 */
package com.ralranix.agri.map.osmdroid

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.widget.MapLayerHelper

class SimpleMapViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var map: OsmMapImpl
    var helper: MapLayerHelper

    var widgets: SimpleMapWidgets

    init {
        map = OsmMapImpl(context)
        helper = MapLayerHelper(map as IMap)

        LayoutInflater.from(context).inflate(R.layout.xdk_map_mapviewer_simple, this)
        findViewById<FrameLayout>(R.id.map_container).addView(map.view)
        widgets = findViewById(R.id.map_widgets)
        // Opens the layer dialog only when the view sits in an AppCompatActivity that is not
        // finishing, because the dialog needs that activity's fragment manager.
        widgets.setOnLayerClick {
            if (context is AppCompatActivity) {
                if (!context.isFinishing) {
                    helper.showLayerDialog(context.supportFragmentManager)
                }
            }
        }
    }

    /**
     * The host must forward its lifecycle calls here and in onPause, because the helper only
     * learns of them this way.
     */
    fun onResume() {
        helper.onResume()
    }

    fun onPause() {
        helper.onPause()
    }

}
