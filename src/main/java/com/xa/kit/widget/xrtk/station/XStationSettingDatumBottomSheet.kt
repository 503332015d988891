/*
 * Shows a bottom sheet offering four datum setting choices, each an icon, title and description
 * row, and reports the tapped choice to a callback supplied by the caller. The choices are built
 * into dataList when the sheet is constructed. initView then walks that list and, using each
 * entry's type tag, fills and wires one of four fixed row groups in the layout. Callers attach the
 * callback through setOnClickAction, which returns the sheet so calls can be chained.
 */
package com.xa.kit.widget.xrtk.station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseSheetFragment

class XStationSettingDatumBottomSheet : BaseSheetFragment() {
    /**
     * Filled once in init. Its order does not affect the layout, since each entry is bound to the
     * row that matches its type.
     */
    private val dataList: MutableList<Data> = ArrayList()
    /**
     * Null until setOnClickAction is called, so taps before then do nothing.
     */
    private var clickAction: ((Data) -> Unit)? = null

    /**
     * iconId is a drawable resource and title and desc are string resources. type is one of the
     * companion constants, and it picks the row the entry fills.
     */
    class Data(val iconId: Int, val title: Int, val desc: Int, val type: Int)

    init {
        dataList.add(
            Data(
                R.drawable.xdk_ic_set_benchmark_high_precision,
                R.string.xdk_high_precision_collection,
                R.string.xdk_high_precision_collection,
                HighPrecisionCollectionDatum
            )
        )
        dataList.add(
            Data(
                R.drawable.xdk_ic_set_benchmark_cors,
                R.string.xdk_high_sampling_cors,
                R.string.xdk_high_sampling_cors,
                HighSamplingCorsDatum
            )
        )
        dataList.add(
            Data(
                R.drawable.xdk_ic_set_benchmark_low_precision,
                R.string.xdk_remote_station_accuracy_type_low,
                R.string.xdk_remote_station_accuracy_type_low,
                LowPrecisionCollectionDatum
            )
        )
        dataList.add(
            Data(
                R.drawable.xdk_ic_set_benchmark_input,
                R.string.xdk_remote_station_accuracy_type_low_input,
                R.string.xdk_remote_station_accuracy_type_low_input,
                InputDatum
            )
        )
    }


    /**
     * The row listeners read clickAction at tap time instead of copying it, so the callback works
     * whether it is set before or after the view is built. A second call replaces the first.
     */
    fun setOnClickAction(action: (data: Data) -> Unit): XStationSettingDatumBottomSheet {
        clickAction = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the sheet's theme in onCreate, before its view is inflated.
        setStyle(STYLE_NORMAL, R.style.rtk_status_theme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_xstation_setting_datum_bottom_sheet
    }

    /**
     * Each type constant selects its own set of view ids, and an entry whose type matches none of
     * the four is skipped. view!! throws if this runs before the fragment's view exists.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        for (data in dataList) {
            when (data.type) {
                HighPrecisionCollectionDatum -> {
                    view!!.findViewById<ImageView>(R.id.high_station_icon)
                        .setImageResource(data.iconId)
                    view!!.findViewById<TextView>(R.id.high_station_title)
                        .setText(data.title)
                    view!!.findViewById<TextView>(R.id.high_station_desc)
                        .setText(data.desc)
                    view!!.findViewById<LinearLayout>(R.id.high_station_layout)
                        .setOnClickListener {
                            // Passes the same Data instance that filled this row, so the callback
                            // can branch on data.type.
                            clickAction?.invoke(data)
                        }
                }
                HighSamplingCorsDatum -> {
                    view!!.findViewById<ImageView>(R.id.high_cors_icon)
                        .setImageResource(data.iconId)
                    view!!.findViewById<TextView>(R.id.high_cors_title)
                        .setText(data.title)
                    view!!.findViewById<TextView>(R.id.high_cors_desc)
                        .setText(data.desc)
                    view!!.findViewById<LinearLayout>(R.id.high_cors_layout)
                        .setOnClickListener {
                            clickAction?.invoke(data)
                        }
                }
                LowPrecisionCollectionDatum -> {
                    view!!.findViewById<ImageView>(R.id.low_datum_icon)
                        .setImageResource(data.iconId)
                    view!!.findViewById<TextView>(R.id.low_datum_title)
                        .setText(data.title)
                    view!!.findViewById<TextView>(R.id.low_datum_desc)
                        .setText(data.desc)
                    view!!.findViewById<LinearLayout>(R.id.low_datum_layout)
                        .setOnClickListener {
                            clickAction?.invoke(data)
                        }
                }
                InputDatum -> {
                    view!!.findViewById<ImageView>(R.id.input_datum_icon)
                        .setImageResource(data.iconId)
                    view!!.findViewById<TextView>(R.id.input_datum_title)
                        .setText(data.title)
                    view!!.findViewById<TextView>(R.id.input_datum_desc)
                        .setText(data.desc)
                    view!!.findViewById<LinearLayout>(R.id.input_datum_layout)
                        .setOnClickListener {
                            clickAction?.invoke(data)
                        }
                }
            }
        }
    }

    /**
     * These are distinct integer tags matched in initView. Within this file only their
     * distinctness matters.
     */
    companion object {
        const val HighPrecisionCollectionDatum = 996
        const val HighSamplingCorsDatum = 7
        const val LowPrecisionCollectionDatum = 251
        const val InputDatum = 404
    }
}
