/*
 * Callback contract for a host: one call delivers a Device on dismissal, and another reports a new
 * ImageUploadingMode.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode

interface OnDismissListener {
    fun onDismiss(
        xstation: Device
    )

    fun onImageUploadModeChange(imageUploadingMode: ImageUploadingMode)
}
