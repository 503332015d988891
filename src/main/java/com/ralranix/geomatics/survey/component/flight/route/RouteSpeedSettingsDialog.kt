/*
 * Bottom-sheet dialog that picks a route speed held as an integer in tenths of a metre per second,
 * so value 80 displays as 8.0 m/s. Seek-bar progress is offset by min: progress 0 means min, and
 * the bar's max is max − min. The minus and plus buttons and the end of a drag report the value to
 * listener, while dragging itself only updates the label.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog

class RouteSpeedSettingsDialog : BaseSheetDialog() {

    interface OnValueChanged{
        fun onValueChanged(value:Int)
    }

    var listener: OnValueChanged? = null
    /**
     * min, max and value are read in initView, so set them before the view is built; later changes
     * do not rescale the bar.
     */
    var min = 5
    var max = 100
    var value = 80
    var step = 1

    override fun getLayoutId(): Int {
        return R.layout.dialog_route_speed_settings
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_value).apply {
            text = FloatFormat.f1(value / 10.0)
        }
        view.findViewById<TextView>(R.id.tv_unit).apply {
            text = "m/s"
        }
        view.findViewById<AppCompatSeekBar>(R.id.sb_speed).apply {
            // With the defaults the bar spans 0..95, and value 80 maps to progress 75.
            max = this@RouteSpeedSettingsDialog.max - this@RouteSpeedSettingsDialog.min
            progress = covertToProgress(value)
        }
    }

    override fun initListener() {
        view!!.findViewById<ImageButton>(R.id.ibtn_reduce).setOnClickListener {
            view!!.findViewById<AppCompatSeekBar>(R.id.sb_speed).apply {
                // SeekBar clamps progress to 0..max, so pressing at either end reports the same
                // value again.
                progress -= 1
                updateValue(this.progress,true)
            }
        }
        view!!.findViewById<ImageButton>(R.id.ibtn_increase).setOnClickListener {
            view!!.findViewById<AppCompatSeekBar>(R.id.sb_speed).apply {
                progress += 1
                updateValue(this.progress,true)
            }
        }
        view!!.findViewById<AppCompatSeekBar>(R.id.sb_speed).apply {
            setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // This fires for programmatic changes too, including the button clicks, but it
                    // only refreshes the label and never notifies the listener.
                    updateValue(progress,false)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.apply {
                        updateValue(this.progress,true)
                    }
                }

            })
        }
    }

    private fun updateValue(progress:Int, updateRoute: Boolean){
        value = convertFromProgress(progress)
        view!!.findViewById<TextView>(R.id.tv_value).apply {
            text = FloatFormat.f1(value / 10.0)
        }
        if(updateRoute){
            listener?.onValueChanged(value)
        }
    }

    /**
     * maxOf maps values below min to progress 0, for example value 3 with min 5 gives 0.
     */
    private fun covertToProgress(value:Int):Int =
  maxOf( value - min,0)

    private fun convertFromProgress(progress:Int):Int =
        progress + min

}
