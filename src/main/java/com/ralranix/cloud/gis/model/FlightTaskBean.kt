/*
 * Pairs a list of File records with a separate total count.
 */
package com.ralranix.cloud.gis.model

data class FlightTaskBean(
    val files: List<File>,
    val total: Int
)
