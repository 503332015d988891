/*
 * Compound view that shows a remote controller's device icon, link quality and battery in three
 * image views of its own inflated layout. update(RC) copies the controller into an RcStatus, and
 * update(RcStatus) turns that into drawables through RcUtil. An offline controller therefore shows
 * the disabled device icon, the offline link icon and the empty battery.
 */
package com.xa.kit.widget.rc

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R
import com.ralranix.agri.common.device.rc.RC

/**
 * attrs is non-null, so code can create it only with an AttributeSet; JvmOverloads adds the
 * constructor without defStyleAttr.
 */
class RcWidget  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.kit_rc_widget, this)
    }

    fun setRcState(resID : Int){
        val rcState = findViewById<ImageView>(R.id.img_rc_state)
        rcState.setImageResource(resID)
    }

    fun setRcLink(resID : Int){
        val rcLink = findViewById<ImageView>(R.id.img_rc_wifi)
        rcLink.setImageResource(resID)
    }

    fun setRcBattery(resID : Int){
        val rcBattery = findViewById<ImageView>(R.id.img_rc_battery)
        rcBattery.setImageResource(resID)
    }

    /**
     * Sets the background of the inner ctn_rc_widget container, not of this view, and takes a
     * resource id, unlike View.setBackground.
     */
    fun setBackground(resId : Int){
        val rcWidget = findViewById<ConstraintLayout>(R.id.ctn_rc_widget)
        rcWidget.setBackgroundResource(resId)
    }

    fun update(data: RcStatus){
        val rcIcon = RcUtil.getRCIcon(data.type, data.online)
        setRcState(rcIcon)
        val wifiIcon = RcUtil.getLinkIcon(data.online, data.linkStatus)
        setRcLink(wifiIcon)
        val batteryIcon = RcUtil.getRcBatteryIcon(data.online, data.batteryStatus)
        setRcBattery(batteryIcon)
    }

    fun update(rc: RC){
        update(structure(rc))
    }

    class RcStatus {
        var type = 0
        var batteryStatus = 0
        var linkStatus = 0
        var online = false
    }

    /**
     * 构建通用遥控器设备数据包
     */
    companion object {
        /**
         * Reads the four fields once; later changes to rc show only after another update(rc).
         */
        fun structure(rc : RC) : RcStatus{
            val store = RcStatus()
            store.type = rc.deviceType
            store.batteryStatus = rc.status.battery_power
            store.linkStatus = rc.linkStatus.quality
            store.online = rc.isOnline()
            return store
        }
    }

}
