/*
 * Holds the XStation path strings as compile-time constants, grouped by prefix: device info and
 * naming, tile data, task listing and control, wireless scan and connection, and disk status.
 * Nothing in this class sends or builds a request.
 */
package com.ralranix.agri.operation.session.protocol.xstation

class XStationApi {
    companion object {
        const val deviceInfo = "/device/info"
        const val dsmTile = "/DSMTile"
        const val xStationTile = "/YTile"
        const val taskList = "/task/list"
        const val cancelTask = "/task/cancel"
        const val modifyTask = "/task/modify"
        const val deleteTask = "/task/delTask"
        const val restartTask = "/task/restart"
        const val xStationCameraConfig = "/task/updateCameraParams"
        const val xStationSetName= "/device/setName"
        const val xStationWirelesses= "/wireless/list"
        const val xStationWirelessConnect= "/wireless/connect"
        const val xStationWirelessDisconnect= "/wireless/disConnect"
        const val xStationWirelessForget= "/wireless/forget"
        const val xStationWirelessStatus= "/wireless/status"
        const val xStationNetworkConnected= "/wireless/isConnected"
        /**
         * formatXStation maps to the task cleanData path, not to a path under /disk.
         */
        const val formatXStation= "/task/cleanData"
        const val diskStatus= "/disk/status"
    }
}
