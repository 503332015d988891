/*
 * Set-station-ID error callback: hands a SetStationIdErrorAction carrying the Throwable to the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class SetStationIdErrorHandler(val fragment: DeviceGeneralFragment) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) = fragment.safeUI(SetStationIdErrorAction(this, it))
}
