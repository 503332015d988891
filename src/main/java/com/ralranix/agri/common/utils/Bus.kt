/*
 * Thin wrapper over EventBus.getDefault() that registers, unregisters and posts, so callers go
 * through one object.
 */
package com.ralranix.agri.common.utils

import org.greenrobot.eventbus.EventBus

/**
 * The app-wide event bus (EventBus default instance). A null event is dropped.
 */
object Bus {

    @JvmStatic
    fun register(subscriber: Any) {
        // Registering twice throws in EventBus, so an already registered subscriber is skipped.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    @JvmStatic
    fun post(event: Any?) {
        // A null event returns here without reaching EventBus, so no subscriber receives one
        // through this method.
        if (event != null) {
            EventBus.getDefault().post(event)
        }
    }
}
