/*
 * Set-station-ID success callback: ignores its Unit argument and hands the fragment's safeUI a
 * SetStationIdAction, which reads resources from res.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import android.app.Application

internal class SetStationIdSuccess(val fragment: DeviceGeneralFragment, val res: Application) : (Unit) -> Unit {
    override fun invoke(it: Unit) = fragment.safeUI(SetStationIdAction(this))
}
