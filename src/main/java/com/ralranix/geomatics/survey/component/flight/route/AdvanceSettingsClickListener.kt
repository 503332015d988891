/*
 * Opens the advance-settings panel for a route-settings fragment and feeds its changes back. On
 * click it builds an AdvanceSettingsFragment seeded with the host's uav, land, sonar level, start
 * and end indexes, multi-camera flag and mXStation, then loads it into the fl_advance container.
 * Each callback writes the new value into the host fragment or its land. Every callback except the
 * photo-transfer one then calls buildRoute, so the route reflects the new setting.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.view.View
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.repository.model.land.StartPointEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.route.ReferenceLineBuilder

/**
 * 巡航参数设置对话框点击事件
 */
class AdvanceSettingsClickListener(private val fragment: RouteSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val fragment = AdvanceSettingsFragment().apply {
            mUav = this@AdvanceSettingsClickListener.fragment.uav
            currentLand = this@AdvanceSettingsClickListener.fragment.land
            // The sonar level is passed as its own value next to the land, so the panel gets a
            // plain copy of the current number.
            sonarLevel = this@AdvanceSettingsClickListener.fragment.land.sonarLevel
            start = this@AdvanceSettingsClickListener.fragment.startIndex
            end = this@AdvanceSettingsClickListener.fragment.endIndex
            multiCameraInit = this@AdvanceSettingsClickListener.fragment.multiCameraForceInit
            mXStation = this@AdvanceSettingsClickListener.fragment.mXStation
            listener = object : AdvanceSettingsFragment.OnConfigChangedListener {
                // Both indexes are written first, and the route is rebuilt once after both are set
                // rather than once per index.
                override fun onRangeChanged(start: Int, end: Int) {
                    this@AdvanceSettingsClickListener.fragment.startIndex = start
                    this@AdvanceSettingsClickListener.fragment.endIndex = end

                    this@AdvanceSettingsClickListener.fragment.buildRoute()
                }

                override fun onMultiCameraInitFlagChanged(flag: Boolean) {
                    this@AdvanceSettingsClickListener.fragment.multiCameraForceInit = flag
                    this@AdvanceSettingsClickListener.fragment.buildRoute()
                }

                // This only stores the chosen device. Unlike the other callbacks, no route rebuild
                // follows.
                override fun onPhotoTransferTypeChanged(device: Device?) {
                    this@AdvanceSettingsClickListener.fragment.mXStation = device
                }

                override fun onRebuildRoute() {
                    this@AdvanceSettingsClickListener.fragment.buildRoute()
                }

                override fun onSonarLevelChanged(sonarLevel: Int) {
                    this@AdvanceSettingsClickListener.fragment.land.sonarLevel = sonarLevel
                    this@AdvanceSettingsClickListener.fragment.buildRoute()
                }

                override fun onStartPointChanged(start: StartPointEnum) {
                    this@AdvanceSettingsClickListener.fragment.land.startPoint = start
                    this@AdvanceSettingsClickListener.fragment.buildRoute()
                }

                // The steps run in a fixed order: recalculate the land config, regenerate the
                // reference lines, refresh via updateRsb, and apply the config's vtStep through
                // fixedSpeed. The route is rebuilt last, after every value in this chain has been
                // refreshed.
                override fun onConfigChange() {
                    this@AdvanceSettingsClickListener.fragment.land.config.calculate()
                    ReferenceLineBuilder.generateReferenceLines(this@AdvanceSettingsClickListener.fragment.land)
                    this@AdvanceSettingsClickListener.fragment.updateRsb()

                    this@AdvanceSettingsClickListener.fragment.fixedSpeed(this@AdvanceSettingsClickListener.fragment.land.config.vtStep)
                    this@AdvanceSettingsClickListener.fragment.buildRoute()
                }
            }
        }
        // After the declaration, fragment names the new panel, so the host needs the label here to
        // load the panel into fl_advance.
        this@AdvanceSettingsClickListener.fragment.loadRootFragment(R.id.fl_advance, fragment)
    }
}
