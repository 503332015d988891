/*
 * A plain mutable holder for network module, status, RSSI and is5in1 values, all starting at zero
 * or false.
 */
package com.ralranix.geomatics.survey.component.more.gnss

class XLinkNetworkStates {
    var networkModule = 0

    var networkStatus0 = 0

    var networkStatus1 = 0

    var networkStatus2 = 0

    var networkRssi = 0

    var is5in1 = false
}
