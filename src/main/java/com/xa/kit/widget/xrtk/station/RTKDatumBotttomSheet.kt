/*
 * Fills a bottom sheet with up to four fixed choice rows, one for each of four RTKDatum
 * subclasses, and reports which one the user taps. initView walks the datums list and, by each
 * item's runtime type, writes its icon, title and desc into the matching row and wires that row's
 * click to datumClickAction. Items of any other type are skipped. A row whose type is absent from
 * the list keeps whatever its layout defines. The cancel button, wired in initListener, only calls
 * close().
 */
package com.xa.kit.widget.xrtk.station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.xa.xdk.R

internal class RTKDatumBotttomSheet(val datums: List<RTKDatum>) : BaseXRTKFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_rtkdatum_botttom_sheet
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // If two items share a type, the later one overwrites the earlier one's icon, texts and
        // click listener, since each set call replaces the previous value.
        datums.forEach { it ->
            if (it is HighPrecisionCollectionDatum) {
                requireView().findViewById<ImageView>(R.id.high_station_icon).setImageResource(it.icon)
                // title and desc are Int resource ids, so setText(Int) looks up the string
                // resource rather than showing the number.
                requireView().findViewById<TextView>(R.id.high_station_title).setText(it.title)
                requireView().findViewById<TextView>(R.id.high_station_desc).setText(it.desc)
                requireView().findViewById<LinearLayout>(R.id.high_station_layout)
                    .setOnClickListener { _ -> datumClickAction?.invoke(it) }
            } else if (it is HighSamplingCorsDatum) {
                requireView().findViewById<ImageView>(R.id.high_cors_icon).setImageResource(it.icon)
                requireView().findViewById<TextView>(R.id.high_cors_title).setText(it.title)
                requireView().findViewById<TextView>(R.id.high_cors_desc).setText(it.desc)
                requireView().findViewById<LinearLayout>(R.id.high_cors_layout)
                    .setOnClickListener { _ -> datumClickAction?.invoke(it) }
            } else if (it is LowPrecisionCollectionDatum) {

                requireView().findViewById<ImageView>(R.id.low_datum_icon).setImageResource(it.icon)
                requireView().findViewById<TextView>(R.id.low_datum_title).setText(it.title)
                requireView().findViewById<TextView>(R.id.low_datum_desc).setText(it.desc)
                requireView().findViewById<LinearLayout>(R.id.low_datum_layout)
                    .setOnClickListener { _ -> datumClickAction?.invoke(it) }
            } else if (it is InputDatum) {

                requireView().findViewById<ImageView>(R.id.input_datum_icon).setImageResource(it.icon)

                requireView().findViewById<TextView>(R.id.input_datum_title).setText(it.title)
                requireView().findViewById<TextView>(R.id.input_datum_desc).setText(it.desc)
                requireView().findViewById<LinearLayout>(R.id.input_datum_layout)
                    .setOnClickListener { _ -> datumClickAction?.invoke(it) }
            }
        }



    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initListener(inflater, container, savedInstanceState)
        // Cancelling calls close() without invoking datumClickAction, so no datum is reported.
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            close()
        }
    }

    /**
     * Read when a row is tapped, not when rows are wired, so it can be assigned after initView;
     * while it is null, taps on the rows do nothing.
     */
    var datumClickAction: ((datum: RTKDatum) -> Unit)? = null
}
