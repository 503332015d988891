/*
 * Holds g_addr, channel and network_id as mutable strings, each null until assigned.
 */
package com.ralranix.cloud.agri.model

class GroundStationBean {
    var g_addr: String? = null
    var channel: String? = null
    var network_id: String? = null
}
