/*
 * Passes the host fragment's land to LandUtils.updateLandRawData on every run, reading land at run
 * time.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.model.land.LandUtils

/**
 * 更新land 原始数据的runnable
 */
class UpdateLandRawDataTask(private val fragment: RouteSettingsFragment) : Runnable {
    override fun run() {
        LandUtils.updateLandRawData(fragment.land)
    }
}
