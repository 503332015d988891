/*
 * Holds one link's settings, defaulting to a USB accessory link, plus the numeric link-type codes
 * that LinkType takes.
 */
package com.ralranix.agri.common.config

class LinkConfig {
    var LinkType = LINK_TYPE_USB_ACCESSORY

    var WiFiAPMode : Boolean = false
    var WiFiChannel = 0

    //mesh
    var MeshChannel = 1
    var MeshAddress = "10.0.3.1"
    var MeshId : String = "FFFFFFFF"

    companion object{

        var LINK_TYPE_NONE = 0x0

        //UART
        var LINK_TYPE_UART = 0x65

        //USB
        var LINK_TYPE_USB_ACCESSORY = 0xc9

        var LINK_TYPE_USB_DEVICE = 0xca

        /**
         * Shares the value 0xca with USB device, so the two types cannot be told apart by code.
         */
        var LINK_TYPE_WIFI_HOTSPOT = LINK_TYPE_USB_DEVICE
        var LINK_TYPE_EMU = 0x320
    }
}
