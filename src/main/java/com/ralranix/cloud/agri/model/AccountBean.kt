/*
 * A mutable holder whose fields all start null; uavs also starts null rather than empty.
 */
package com.ralranix.cloud.agri.model

/**
 * Account detail: the profile, the account's ground station and the aircraft bound to it.
 */
class AccountBean {
    var username: String? = null
    var name: String? = null
    var guid: String? = null
    var avatar: String? = null
    var gs: GroundStationBean? = null
    var uavs: List<UavBean>? = null
}
