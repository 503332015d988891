/*
 * Ground station settings: address, channel and network id, all nullable strings.
 */
package com.ralranix.member.net.data

class GroundStationBean {
    var g_addr: String? = null
    var channel: String? = null
    var network_id: String? = null
}
