/*
 * Station-ID request success callback: passes the received ID to a RentStationIdAction through the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class RentStationIdSuccess(val fragment: DeviceGeneralFragment) : (Int) -> Unit {

    override fun invoke(stationId: Int) = fragment.safeUI(RentStationIdAction(this, stationId))
}
