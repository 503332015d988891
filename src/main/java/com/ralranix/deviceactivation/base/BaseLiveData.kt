package com.ralranix.deviceactivation.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

// Observers are only registered while a value is present; the value is cleared once inactive.
class BaseLiveData<T> : MutableLiveData<T>() {
    /**
     * Clearing on inactive means a later observer never receives the stale value.
     */
    override fun onInactive() {
        super.onInactive()
        value = null
    }

    override fun observe(
        owner: LifecycleOwner,
        observer: Observer<in T>
    ) {
        // With no current value the observer is silently ignored and never registered.
        if (value != null)
            super.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<in T>) {
        if (value != null)
            super.observeForever(observer)
    }
}
