/*
 * Holds one app-wide constant, a search radius of 70 * 1000.0 = 70000.0.
 */
package com.ralranix.agri.rtkbasesetting.util

object AppConfig {

    val searchRadius: Double = 70 * 1000.0

}
