/*
 * Lets the user pick the map's base tiles and toggle the road-name and no-fly overlays on a given
 * IMap. Tile choices are applied to the map, stored in the shared MapConfig and saved, after which
 * the dialog closes. Switch changes are stored through SettingHelper, applied to the matching
 * overlay, and the map is redrawn. The dialog sits near the top of the screen over a dimmed
 * background and passes key events other than back on to the activity.
 */
package com.ralranix.geomatics.survey.component.settings

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.map.osmdroid.util.MapOp
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.survey.map.interfaces.IRoadTileOverlay
import com.ralranix.geomatics.utils.sp.SettingHelper

class MapToolDialog : DialogFragment() {

    /**
     * Must be assigned before the user changes any option, since every listener uses it.
     */
    lateinit var map: IMap
    private var selectedId = R.id.rb_normal
    /**
     * The same MapConfig object is read for the initial choice and changed and saved on selection.
     */
    val config:MapConfig = MapManager.instance.config
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_map_layer_selector_popup, container, false).let { view ->
            return@let view
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so its programmatic check() happens before the radio listener
        // exists; otherwise restoring the choice would reapply tiles, save and dismiss.
        initView()
        initListener()
    }

    private fun initView() {
        requireView().findViewById<Button>(R.id.btn_clear_cache)?.let {
            it.isEnabled = false
        }

        // Tile 2 checks rb_hd and tile 1 checks rb_normal; any other value keeps the current
        // selectedId.
        when (config.tile) {
            1 -> selectedId = R.id.rb_normal
            2 -> selectedId = R.id.rb_hd
        }

        requireView().findViewById<RadioGroup>(R.id.group)?.check(selectedId)
    }

    private fun initListener() {
        // Tile type 1 uses satellite tiles and 2 uses HD tiles, which need the token from
        // MapManager.
        requireView().findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_normal -> {
                    MapOp.setTilesOfSatellite(map)
                    map.invalidate()
                    config.tile = 1
                    config.save(requireContext())
                    dismiss()
                }
                R.id.rb_hd -> {
                    MapOp.setTilesOfHD(map, MapManager.instance.token)
                    map.invalidate()
                    config.tile = 2
                    config.save(requireContext())
                    dismiss()
                }
            }
        }

        // Each switch's state is restored before its listener is attached, so restoring it writes
        // no setting and touches no overlay.
        requireView().findViewById<SwitchCompat>(R.id.sw_toggle_geography_name).isChecked = SettingHelper.getInstance().getBoolean("open_street_name", false)
        requireView().findViewById<SwitchCompat>(R.id.sw_toggle_geography_name).setOnCheckedChangeListener { _, isChecked ->
            SettingHelper.getInstance().put("open_street_name", isChecked)
            // The overlay is found by the interface's simple name; if the manager or overlay is
            // absent, only the setting is saved.
            map.overlayManager?.getTileOverlay(IRoadTileOverlay::class.java.simpleName)?.isVisible = isChecked
            map.invalidate()
        }

        requireView().findViewById<SwitchCompat>(R.id.sw_toggle_no_fly_zoom).isChecked = SettingHelper.getInstance().getBoolean("open_no_fly", false)
        requireView().findViewById<SwitchCompat>(R.id.sw_toggle_no_fly_zoom).setOnCheckedChangeListener { _, isChecked ->
            SettingHelper.getInstance().put("open_no_fly", isChecked)
            map.overlayManager?.getOverlay<INoFlyAreaOverlay>(INoFlyAreaOverlay::class.java.simpleName)
                ?.isVisible = isChecked
            map.invalidate()
        }
    }

    override fun onStart() {
        super.onStart()

        // Adjusts position only once the view exists: TOP gravity replaces the centered-top
        // gravity from onCreateDialog, and y offsets the window 64 pixels down.
        dialog!!.window?.let { window ->
            view?.let {
                window.attributes = window.attributes.let { params ->
                    params.gravity = Gravity.TOP
                    params.y = 64
                    params
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).let { dialog ->
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.let { window ->
                window.setBackgroundDrawableResource(android.R.color.transparent)
                // A transparent full-size window, with the area behind it dimmed to 0.75.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
                window.setDimAmount(0.75f)
            }

            // Key events other than back are passed to the activity so its key handling keeps
            // working while the dialog is open; once detached they are left unhandled.
            dialog.setOnKeyListener { _, keyCode, event ->
                if (!isAdded || keyCode == KeyEvent.KEYCODE_BACK) return@setOnKeyListener false

                // Actions other than down and up are reported as unhandled.
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> return@setOnKeyListener requireActivity().onKeyDown(keyCode, event)
                    KeyEvent.ACTION_UP -> return@setOnKeyListener requireActivity().onKeyUp(keyCode, event)
                }

                return@setOnKeyListener false
            }

            dialog
        }
    }

    /**
     * Only value 1 changes the selection, to rb_hd; initView later replaces it when config.tile is
     * 1 or 2.
     */
    fun setMapTileType(mapTileType: Int) {
        when (mapTileType) {
            1 -> selectedId = R.id.rb_hd
        }
    }
}
