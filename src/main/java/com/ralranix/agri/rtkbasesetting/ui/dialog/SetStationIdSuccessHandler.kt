/*
 * When setting the station ID succeeds, runs StationIdOkAction with the application's resources
 * inside the dialog's safeUI block.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.app.Application

class SetStationIdSuccessHandler(
    val dialog: RTKSettingV2Dialog,
    val res: Application
) : (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        dialog.safeUI {
            StationIdOkAction(dialog, res.resources)()
        }
    }
}
