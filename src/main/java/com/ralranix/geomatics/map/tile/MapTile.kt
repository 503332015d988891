/*
 * Integer codes for the normal and high-definition tile choices.
 */
package com.ralranix.geomatics.map.tile

object MapTile {
    const val NORMAL = 0
    const val HD = 1
}
