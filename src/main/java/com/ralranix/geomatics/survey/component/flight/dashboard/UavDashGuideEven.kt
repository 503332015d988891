/*
 * Holds one flag saying whether the dashboard guide should be shown.
 */
package com.ralranix.geomatics.survey.component.flight.dashboard

data class UavDashGuideEven(val showGuide: Boolean)
