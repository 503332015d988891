/*
 * Station-ID request error callback: pairs the Throwable with a RentStationIdErrorAction for the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class RentStationIdErrorHandler(val fragment: DeviceGeneralFragment) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) = fragment.safeUI(RentStationIdErrorAction(this, it))
}
