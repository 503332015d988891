/*
 * Holds one device type's display name plus online and offline icon ids at two sizes.
 */
package com.xa.xdk.device.profile

class DeviceUIProfile(
    var type: Int,
    var modelName: String,
    var icon: Int,
    var offlineIcon: Int,
    var smallIcon: Int,
    var smallOfflineIcon: Int
) {

}
