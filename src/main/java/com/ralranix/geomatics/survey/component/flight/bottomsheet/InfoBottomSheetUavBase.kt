/*
 * Refreshes a sheet's views from its uav whenever a UIUpdateEvent arrives on the event bus while
 * the sheet is resumed. Subclasses override onUpdateViews, and uav must be assigned before the
 * sheet resumes.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus

import org.greenrobot.eventbus.Subscribe

abstract class InfoBottomSheetUavBase : InfoBottomSheetSimple() {
    lateinit var uav: Uav

    override fun onResume() {
        super.onResume()
        // Draws the views once straight away instead of waiting for the next bus event; the
        // handler never reads the event's value.
        onUIUpdateEvent(UIUpdateEvent(0L))
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        onUpdateViews(uav)
    }

    open fun onUpdateViews(uav: Uav) {
    }
}
