/*
 * Holds one RC instance for the whole process and always returns that same instance.
 */
package com.ralranix.geomatics.survey.component.device

import com.ralranix.agri.common.device.rc.RC

object RCManager {

    private val rc: RC = RC()

    val current: RC
        get() {
            return rc
        }

}
