/*
 * Contract shared by every alarm checker: inspect one value per call.
 */
package com.ralranix.geomatics.survey.component.alarm.checker

interface Checker<T> {
    fun check(t: T)
}
