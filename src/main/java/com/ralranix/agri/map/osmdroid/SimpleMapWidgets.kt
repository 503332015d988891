/*
 * Lays a compass, a layer button, a locate button and a measure button over a map, plus a row for
 * extra views, all inflated from one layout. Taps go through replaceable lambda fields, so callers
 * can set or change behavior at any time after construction through the setters. The visibility
 * setters show or hide each button on its own. The companion attachTo adds a full-size instance on
 * top of a SimpleMapViewer.
 */
package com.ralranix.agri.map.osmdroid

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.widget.Compass

class SimpleMapWidgets @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Each handler starts as a no-op, so a tap before its setter is called does nothing.
     */
    private var onCompassClick: () -> Unit = {}
    private var onLayersClick: () -> Unit = {}
    private var onLocateClick: () -> Unit = {}
    private var onMeasureClick: () -> Unit = {}
    private var map: IMap? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.xdk_map_controls_simple, this)
        // The listeners read the handler fields when tapped, not when registered, so later setter
        // calls take effect without rebinding.
        findViewById<Compass>(R.id.btn_compass).setOnClickListener { onCompassClick() }
        findViewById<ImageButton>(R.id.btn_layer).setOnClickListener { onLayersClick() }
        findViewById<ImageButton>(R.id.btn_locate).setOnClickListener { onLocateClick() }
        findViewById<ImageButton>(R.id.btn_measure).setOnClickListener { onMeasureClick() }
    }

    fun setOnCompassClick(action: () -> Unit) {
        onCompassClick = action
    }

    fun setOnLayerClick(action: () -> Unit) {
        onLayersClick = action
    }

    fun setOnLocateClick(action: () -> Unit) {
        onLocateClick = action
    }

    fun setOnMeasureClick(action: () -> Unit) {
        onMeasureClick = action
    }

    fun setCompassVisible(visible: Boolean) {
        // GONE removes the button from layout so it takes no space, unlike INVISIBLE.
        findViewById<Compass>(R.id.btn_compass).visibility = if (visible) VISIBLE else GONE
    }

    fun setLocateVisible(visible: Boolean) {
        findViewById<ImageButton>(R.id.btn_locate).visibility = if (visible) VISIBLE else GONE
    }

    fun setLayerVisible(visible: Boolean) {
        findViewById<ImageButton>(R.id.btn_layer).visibility = if (visible) VISIBLE else GONE
    }

    fun setMeasureVisible(visible: Boolean) {
        findViewById<ImageButton>(R.id.btn_measure).visibility = if (visible) VISIBLE else GONE
    }

    fun addCustomWidget(view: View) {
        // Each call appends the view to the end of the custom widget container, so views appear in
        // call order.
        findViewById<LinearLayout>(R.id.ctn_custom_widgets).addView(view)
    }

    fun getCompass(): Compass {
        return findViewById(R.id.btn_compass)
    }

    fun setMap(map: IMap) {
        this.map = map
    }

    companion object {
        fun attachTo(view: View) {
            // Any view that is not a SimpleMapViewer is silently ignored. Each call on a
            // SimpleMapViewer adds another overlay.
            if (view !is SimpleMapViewer) {
                return
            }
            view.addView(
                SimpleMapWidgets(view.context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                    topMargin = view.resources.getDimensionPixelSize(R.dimen.xdk_map_simple_widgets_margin_top)
                    rightMargin = view.resources.getDimensionPixelSize(R.dimen.xdk_map_simple_widgets_margin_right)
                }
            )
        }
    }
}
