/*
 * Integer codes for the RTK source: 0 is base station and 1 is network.
 */
package com.ralranix.geomatics.survey.model.constant

object RTKSourceType {
    const val BASE_STATION = 0
    const val NETWORK = 1

}
