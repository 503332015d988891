/*
 * Groups string constants named for the last mesh XSTATION IP address, SN and name, and XSTATION
 * entries.
 */
package com.ralranix.geo.xstation.device

class XStationConst {
    companion object {
        const val LAST_MESH_XSTATION_IP_ADDRESS = "last_mesh_xstation_ip_address"
        const val LAST_MESH_XSTATION_SN = "last_mesh_xstation_sn"
        const val LAST_MESH_XSTATION_NAME = "last_mesh_xstation_name"
        const val XSTATION = "XSTATION"
        const val LAST_XSTATION = "LAST_XSTATION"
    }
}
