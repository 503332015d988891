/*
 * Holds a value and the value it replaced: each set first moves the current value into last.
 */
package com.ralranix.geomatics.survey.component.alarm.model

class LastCache<T> (value: T) {
    var last: T = value
        private set
    private var value: T = value
    set(newValue) {
        last = field
        field = newValue
    }

    fun set(newValue: T) {
        this.value = newValue
    }

    fun get(): T {
        return value
    }

}
