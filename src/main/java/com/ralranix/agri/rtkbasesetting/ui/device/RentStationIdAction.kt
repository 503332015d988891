/*
 * Forwards a received station ID, together with the current RTK session and endpoint, to the
 * fragment's setStationIdTask.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.repo.RTK

internal class RentStationIdAction(private val success: RentStationIdSuccess, private val stationId: Int) : () -> Unit {
    override fun invoke() = success.fragment.setStationIdTask(RTK.session.session, RTK.endpoint, stationId)
}
