/*
 * Holds numeric module identifiers as compile-time Int constants; three of them are marked
 * deprecated but keep their values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

object ModuleType {
    const val FC = 0x01
    const val NAV = 0x02
    const val GPS = 0x03

    @Deprecated("OSD")
    const val OSD = 0x04
    const val HDLS = 0x05
    @Deprecated("OA")
    const val OA = 0x06
    @Deprecated("XFDT")
    const val XFDT = 0x07

    const val SPRAY = 0x0A
    const val SONAR = 0x0B
    const val BATTERY = 0x0C
    const val TOF = 0x0D
    const val CAMERA = 0x0E
    const val DEBUGGER = 0x0F
    const val P20LED = 0x10
    const val NFC = 0x11
    const val HUB = 0x12
    const val ESC1 = 0x13
    const val ESC2 = 0x14
    const val XSENSE = 0x15
    const val FLOW = 0x16

    const val RADAR = 0x17

    /**
     * KEY (0x1F) is declared before SPREAD (0x19), so the list is not in numeric order, and it
     * leaves gaps between values.
     */
    const val KEY = 0x1F
    const val SPREAD = 0x19
}
