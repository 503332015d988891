/*
 * Keeps one shared RC; getCurrent always returns that instance.
 */
package com.xa.kit.widget.rc

import com.ralranix.agri.common.device.rc.RC

object RCManager {
    private val rc: RC = RC()

    fun getCurrent(): RC {
        return rc
    }
}
