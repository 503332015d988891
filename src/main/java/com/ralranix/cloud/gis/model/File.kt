/*
 * Immutable record for one task file, holding its bounds, camera details, data size, time fields,
 * state codes and identifiers.
 */
package com.ralranix.cloud.gis.model

/**
 * Every property except modeName is non-nullable, so each must have a value at construction.
 */
data class File(
    val bounds: List<Bound>,
    val cameraMode: String,
    val cameraType: String,
    val cameraVersion: String,
    val createTime: Long,
    val dataSize: Double,
    val fileName: String,
    val finishedTime: Long,
    val hasRawData: Boolean,
    val height: Double,
    val id: String,
    val isCleaned: Int,
    val lastWriteTime: Long,
    val mode: Int,
    val modeName: String?,
    val pixels: String,
    val resolution: Int,
    val speed: Double,
    val state: Int,
    val taskName: String,
    val taskUpLoadTime: Long,
    val uuid: String
)
