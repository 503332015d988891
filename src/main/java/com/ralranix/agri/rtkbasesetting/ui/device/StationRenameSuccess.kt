/*
 * Rename success callback: passes the new name to a StationRenameSuccessAction via the fragment's
 * safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class StationRenameSuccess(val listener: StationRenameListener) : (String) -> Unit {

    override fun invoke(it: String) = listener.fragment.safeUI(StationRenameSuccessAction(this, it))
}
