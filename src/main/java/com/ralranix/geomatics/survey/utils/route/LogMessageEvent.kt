/*
 * Event object that carries one log message string.
 */
package com.ralranix.geomatics.survey.utils.route

class LogMessageEvent(val message: String)
