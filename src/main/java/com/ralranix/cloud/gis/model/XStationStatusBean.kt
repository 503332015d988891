/*
 * Immutable snapshot of storage usage: space totals, file and directory counts.
 */
package com.ralranix.cloud.gis.model

data class XStationStatusBean(
    val usedSpace: Double,
    val lastModify: String,
    val fileQuantity: Int,
    val freeSpace: Double,
    val dirQuantity: Int,
    val totalSpace: Double,
)
