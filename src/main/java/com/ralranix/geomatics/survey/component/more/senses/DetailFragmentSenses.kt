/*
 * Renders a sensor tab: on each onUpdate tick it reads the current uav's module list and sensor
 * data and shows or hides the radar, xsense and optical-flow sections. The four radar slots live
 * in a RadarDiagram that is bound to the layout in onViewCreated and released in onDestroyView, so
 * radar redraws only take effect between those two calls. Each tick first resets every radar slot
 * to absent, then marks the slots that have a module of type 23, then asks the diagram to redraw.
 * The xsense block shows when module 21 is present and the flow block when module 22 is present.
 * In both blocks a status of 1 hides the status text, and any other value is turned into text by
 * SensesContentHelper.
 */
package com.ralranix.geomatics.survey.component.more.senses

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.model.constant.AppProfileConst
import com.dorravia.support.unit.LengthUnits

class DetailFragmentSenses : DetailFragmentBase() {

    /**
     * Read in onUpdate only while the aircraft is not airborne: the smallest entry is shown,
     * unless the entries sum to zero.
     */
    private val oaDistances = FloatArray(8)

    /**
     * Keeps the four radar slot states across ticks; its views are bound only between
     * onViewCreated and onDestroyView.
     */
    private var radarDiagram: RadarDiagram = RadarDiagram()

    override fun getLayoutId(): Int {
        return R.layout.uav_detail_senses
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_senses
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until this call the diagram's attached flag is false, so every radar redraw returns
        // early.
        radarDiagram.attach(view.findViewById(R.id.diagram_radar))

    }

    override fun checkProblem() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the diagram's view references and its attached flag, so later radar redraws do
        // nothing until attach runs again.
        radarDiagram.detach()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onUpdate(timestamp: Long) {
        val uav = uav

        // With no uav the mask is shown and nothing else is refreshed; with a uav the mask follows
        // the online state, and the panels underneath are still refreshed.
        if (uav == null) {
            whiteMask.setVisible(true)
            return
        }

        whiteMask.setVisible(!isOnline())

        val opticalFlowData = uav.opticalFlowData

        // Slots are cleared on every tick so that a radar module gone from the module list is
        // hidden; only the slots found again below are marked present.
        for (i in 0..3) {
            radarDiagram.radars[i].exist = false
        }

        // module type 23: radar
        uav.moduleManager.getAll().forEach {
            if (it.type == 23) {
                val index = it.index
                if (index < 0 || index > 3) {
                    return
                }

                // The module index selects the slot, and RadarDiagram.attach binds 0 to front, 1
                // to back, 2 to right and 3 to left; a module status of 0 counts as online.
                val radar = radarDiagram.radars[index]
                radar.exist = true
                radar.online = (it.status == 0)
                // The distance is copied only when the radar data holds at least four entries;
                // otherwise the slot keeps its previous distance.
                if (uav.radarData.distances.size >= 4) {
                    radar.distance = uav.radarData.distances[index]
                }
            }
        }

        radarDiagram.update()

        // xsense
        if (uav.moduleManager.contain(21)) {
            getView()!!.findViewById<LinearLayout>(R.id.ly_xsense).visibility = View.VISIBLE
            if ( uav.xSenseData.deviceStatus == 1) {
                getView()!!.findViewById<TextView>(R.id.tv_xsense_status).visibility = View.GONE
            } else {
                getView()!!.findViewById<TextView>(R.id.tv_xsense_status).text =  SensesContentHelper.xsenseStatusToString(uav.xSenseData.deviceStatus)
                getView()!!.findViewById<TextView>(R.id.tv_xsense_status).visibility = View.VISIBLE
            }
            // While airborne, the live obstacle distance is shown in the default length unit.
            if (uav.isOnTheAir()) {
                getView()!!.findViewById<TextView>(R.id.tv_xsense_distance)
                    .setText(LengthUnits.getDefault().format(uav.xSenseData.obstacleDistance))
            } else {
                if ( oaDistances.size != 0 ) {
                    var min = 999.0f
                    var all = 0.0f
                    // The loop tracks both the minimum and the total. For example, eight entries
                    // of 2.0 give a min of 2.0 and a total of 16.0, so 2.0 is formatted; eight
                    // zeros give a total of 0, and temp_1001 is shown instead.
                    for (i in oaDistances.indices) {
                        if ( oaDistances[i] <= min ) {
                            min = oaDistances[i]
                        }
                        all += oaDistances[i]
                    }
                    if ( all == 0.0f ) {
                        getView()!!.findViewById<TextView>(R.id.tv_xsense_distance)
                            .setText(R.string.temp_1001)
                    } else {
                        getView()!!.findViewById<TextView>(R.id.tv_xsense_distance)
                            .setText(LengthUnits.getDefault().format(min))
                    }
                } else {
                    if ( uav.xSenseData.obstacleDistance < AppProfileConst.XSENSE_MAX_DISTANCE) {
                        getView()!!.findViewById<TextView>(R.id.tv_xsense_distance)
                            .setText(LengthUnits.getDefault().format(uav.xSenseData.obstacleDistance))
                    } else {
                        getView()!!.findViewById<TextView>(R.id.tv_xsense_distance)
                            .setText(R.string.common_na)
                    }

                }
            }
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.ly_xsense).visibility = View.GONE
        }
        // flow
        if (uav.moduleManager.contain(22)) {
            getView()!!.findViewById<LinearLayout>(R.id.ly_of).visibility = View.VISIBLE

            // A flow flag of 1 hides the status text; any other flag shows text from
            // SensesContentHelper. An LED state of 0 reads off, and any other value reads on.
            if (opticalFlowData.flag == 1) {
                getView()!!.findViewById<TextView>(R.id.tv_flow_status).visibility = View.GONE
            } else {
                getView()!!.findViewById<TextView>(R.id.tv_flow_status).text =  SensesContentHelper.flowStatusToString(opticalFlowData.flag)
                getView()!!.findViewById<TextView>(R.id.tv_flow_status).visibility = View.VISIBLE
            }
            getView()!!.findViewById<TextView>(R.id.tv_flow_led).setText(
                if (opticalFlowData.ledState == 0) R.string.common_off else R.string.common_on)
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.ly_of).visibility = View.GONE
        }

    }

    private fun getFirmwareString(): String {
        val uav = uav
        return uav?.moduleManager?.find(22)?.let {
            return@let String.format("%s%s", getString(R.string.common_firmware), it.firmwareString)
        } ?: return ""
    }

}
