/*
 * Toasts the station-ID request failure, with the Throwable's message appended to a fixed English
 * prefix.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class RentStationIdErrorAction(private val handler: RentStationIdErrorHandler,
                                           private val error: Throwable) : () -> Unit {
    override fun invoke() = handler.fragment.kit.showToast("Request Station ID Error, ${error.message}")
}
