/*
 * Process-wide singleton holding mutable debug switches shared by all callers.
 */
package com.ralranix.agri.common.config

object GlobalAPPConfig {


    class Debug {
        var APP_EMULATOR = false

        var LINK_EVERYWHERE = true

        var CUSTOM_FW_UPGRADE_XLINK = false
    }

    val DEBUG = GlobalAPPConfig.Debug()
}
