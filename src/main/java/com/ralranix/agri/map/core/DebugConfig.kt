/*
 * Holds one mutable process-wide flag, false until something sets it.
 */
package com.ralranix.agri.map.core

object DebugConfig {

    var DEBUG = false

}
