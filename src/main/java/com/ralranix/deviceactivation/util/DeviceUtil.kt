/*
 * Reports whether the device lists the camera flash feature among its available system features.
 */
package com.ralranix.deviceactivation.util

import android.content.pm.FeatureInfo
import android.content.pm.PackageManager

object DeviceUtil {
    fun isSupportCameraLedFlash(pm: PackageManager): Boolean {
        val features: Array<FeatureInfo?>? = pm.systemAvailableFeatures
        if (features != null) {
            for (f in features) {
                // Null entries are skipped, and a null or empty feature array ends in false.
                if (f != null && PackageManager.FEATURE_CAMERA_FLASH == f.name) {
                    return true
                }
            }
        }
        return false
    }
}
