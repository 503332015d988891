/*
 * Carries a map height for a zoom change, with an optional tag that defaults when the sender omits
 * it.
 */
package com.ralranix.geomatics.survey.model.event

class MapZoomEvent(val height: Int, val tag: String = "")
