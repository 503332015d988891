/*
 * Holds one message string as an immutable event object.
 */
package com.ralranix.geomatics.survey.utils.route

class SpeakEvent(val message: String)
