/*
 * Shows a bottom sheet with one fixed row for each datum kind in the given list and passes row
 * taps to a callback set by the caller. The caller passes the datums to the constructor and
 * assigns datumClickAction. initView then matches each datum by type to its row's icon, title and
 * description views and sends that row's click to the callback. Picking a row does not close the
 * sheet; only the cancel button dismisses it here.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.rtkbasesetting.R

/**
 * Datums come in through the constructor, so they exist only on the instance the caller builds. An
 * empty list leaves every row with its layout's own content and no click handler set here.
 */
class RTKSettingDatumBotttomSheet(val datums: List<RTKDatum> = emptyList()) : BaseSheetFragment() {

    /**
     * This is read when a row is clicked, not when the row is wired, so it may be assigned after
     * the sheet is shown. While it is null, taps do nothing.
     */
    var datumClickAction: ((datum: RTKDatum) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL. Setting it in onCreate happens before the dialog
        // is built, so the theme takes effect.
        setStyle(0, R.style.rtk_status_theme)
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_rtk_setting_datum
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // A sheet recreated by the system has neither the datums nor the click action its caller
        // gave, so it closes instead.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        // Each subtype owns one row. A second datum of the same subtype overwrites that row's
        // content and listener, so the last one wins.
        datums.forEach { datum ->
            when (datum) {
                is HighPrecisionCollectionDatum -> {
                    requireView().findViewById<ImageView>(R.id.high_station_icon)
                        .setImageResource(datum.icon)
                    requireView().findViewById<TextView>(R.id.high_station_title).setText(datum.title)
                    requireView().findViewById<TextView>(R.id.high_station_desc).setText(datum.desc)
                    requireView().findViewById<LinearLayout>(R.id.high_station_layout)
                        .setOnClickListener {
                            datumClickAction?.invoke(datum)
                        }
                }

                is HighSamplingCorsDatum -> {
                    requireView().findViewById<ImageView>(R.id.high_cors_icon)
                        .setImageResource(datum.icon)
                    requireView().findViewById<TextView>(R.id.high_cors_title).setText(datum.title)
                    requireView().findViewById<TextView>(R.id.high_cors_desc).setText(datum.desc)
                    requireView().findViewById<LinearLayout>(R.id.high_cors_layout)
                        .setOnClickListener {
                            datumClickAction?.invoke(datum)
                        }

                }

                is LowPrecisionCollectionDatum -> {
                    requireView().findViewById<ImageView>(R.id.low_datum_icon)
                        .setImageResource(datum.icon)
                    requireView().findViewById<TextView>(R.id.low_datum_title).setText(datum.title)
                    requireView().findViewById<TextView>(R.id.low_datum_desc).setText(datum.desc)
                    requireView().findViewById<LinearLayout>(R.id.low_datum_layout)
                        .setOnClickListener {
                            datumClickAction?.invoke(datum)

                        }
                }

                is InputDatum -> {
                    requireView().findViewById<ImageView>(R.id.input_datum_icon)
                        .setImageResource(datum.icon)
                    requireView().findViewById<TextView>(R.id.input_datum_title).setText(datum.title)
                    requireView().findViewById<TextView>(R.id.input_datum_desc).setText(datum.desc)
                    requireView().findViewById<LinearLayout>(R.id.input_datum_layout)
                        .setOnClickListener {
                            datumClickAction?.invoke(datum)
                        }
                }
            }
        }

        // Cancelling closes the sheet without calling datumClickAction.
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }
}
