/*
 * Declares a single refresh callback that receives a timestamp.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

interface Updatable {
    fun onUpdate(timestamp: Long)
}
