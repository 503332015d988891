/*
 * Event that shows or hides TaskProgressFragment's panel, with optional text.
 */
package com.ralranix.geomatics.survey.component.flight

class ProgressEvent(val visiable: Boolean, val msg: String?)
