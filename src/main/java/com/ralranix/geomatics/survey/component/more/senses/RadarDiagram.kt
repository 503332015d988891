/*
 * Keeps the state of four radar slots and draws them onto icon and text views found in a layout.
 * attach looks up the views by id and sets attached, and detach clears both. update redraws every
 * slot from its Radar entry, but it returns early while the diagram is unattached or when a view
 * is missing. The slot index, 0 to 3, picks both the views (front, back, right, left) and the
 * online or offline icon.
 */
package com.ralranix.geomatics.survey.component.more.senses

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.survey.R

class RadarDiagram {
    var ic_radars: Array<ImageView?> = Array(4) { i -> null }
    var tv_radars: Array<TextView?> = Array(4) { i -> null }

    /**
     * Each Radar's index matches its position in the array; updateRadar relies on that index to
     * pick the views and icons.
     */
    var radars = arrayOf(Radar(0), Radar(1), Radar(2), Radar(3))

    var attached = false

    fun attach(view: View) {
        tv_radars[0] = view.findViewById(R.id.tv_radar_front)
        tv_radars[1] = view.findViewById(R.id.tv_radar_back)
        tv_radars[2] = view.findViewById(R.id.tv_radar_right)
        tv_radars[3] = view.findViewById(R.id.tv_radar_left)

        ic_radars[0] = view.findViewById(R.id.ic_radar_front)
        ic_radars[1] = view.findViewById(R.id.ic_radar_back)
        ic_radars[2] = view.findViewById(R.id.ic_radar_right)
        ic_radars[3] = view.findViewById(R.id.ic_radar_left)

        attached = true
    }

    fun detach() {
        attached = false
        tv_radars.forEachIndexed { index, _ ->
            tv_radars[index] = null
        }

        ic_radars.forEachIndexed { index, _ ->
            ic_radars[index] = null
        }
    }

    fun update() {
        for (i in 0..3) {
            updateRadar(radars[i])
        }
    }

    private fun updateRadar(data: Radar) {

        if (!attached) {
            return
        }
        val index = data.index
        val exist = data.exist
        val online = data.online
        val distance = data.distance
        if (index < 0 || index >3) {
            return
        }
        val ic = ic_radars[index] ?: return
        val tv = tv_radars[index] ?: return

        // A present radar always shows its icon, in the online or offline variant; the distance
        // text follows the ranges below.
        if (exist) {
            ic.visibility = View.VISIBLE
            ic.setImageResource(getImage(index, online))
            // distance is in centimetres, shown in metres
            if (distance == 0) {
                tv.visibility = View.GONE
            } else if (distance in 1..9999) {
                tv.text = FloatFormat.f1(distance * 0.01) + "m"
                tv.visibility = View.VISIBLE
            } else if (distance >= 10000) {
                tv.visibility = View.GONE
            }
        } else {
            // An absent slot hides both views, but its icon resource is still updated.
            ic.visibility = View.GONE
            ic.setImageResource(getImage(index, online))
            tv.visibility = View.GONE
        }
    }

    /**
     * getOnlineImage and getOfflineImage map 0 to 3 onto the front, back, right and left icons,
     * and any other value onto resource 0.
     */
    private fun getImage(direction: Int, online: Boolean): Int {
        return if (online) getOnlineImage(direction) else getOfflineImage(direction)
    }

    private fun getOfflineImage(direction: Int): Int {
        return when (direction) {
            0 -> R.mipmap.ic_radar_front_off
            1 -> R.mipmap.ic_radar_back_off
            2 -> R.mipmap.ic_radar_right_off
            3 -> R.mipmap.ic_radar_left_off
            else -> 0
        }
    }

    private fun getOnlineImage(direction: Int): Int {
        return when (direction) {
            0 -> R.mipmap.ic_radar_front
            1 -> R.mipmap.ic_radar_back
            2 -> R.mipmap.ic_radar_right
            3 -> R.mipmap.ic_radar_left
            else -> 0
        }
    }

    class Radar(val index: Int = 0) {
        var distance: Int = 0
        var exist = false
        var online = false
    }

}
