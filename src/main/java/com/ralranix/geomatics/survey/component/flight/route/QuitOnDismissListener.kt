/*
 * Calls quit on the host route-settings fragment whenever the attached dialog is dismissed or
 * cancelled.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

/**
 * 关闭dialog的监听
 */
class QuitOnDismissListener(private val fragment: RouteSettingsFragment) : OnDismissOrCancelListener {
    override fun onDismissOrCancel() {
        fragment.quit()
    }
}
