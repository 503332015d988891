/*
 * Bundles forty mission and device values into one immutable record; each property is a non-null
 * val set only through the constructor, so every value must be supplied when an instance is built.
 */
package com.ralranix.geomatics.cloud.model.geo

/**
 * As a data class, equals, hashCode, toString, copy and componentN cover all forty properties, so
 * two instances with equal product lists compare equal.
 */
data class FlightParameter(
    val PPK_Flag: Int,
    val appVersion: String,
    val area: Double,
    val cameraCtrlVersion: String,
    val cameraName: String,
    val cameraType: Int,
    val cameraVersion: String,
    val collectType: Int,
    val commuSystemsVersion: String,
    val extent: String,
    val fcVersion: String,
    val gimbalAngle: Int,
    val gpsVersion: String,
    val height: Double,
    val horizontalOverlap: Int,
    val imageUploadingMode: Int,
    val isMulCamMission: Int,
    val isSlopeMission: Int,
    val landID: String,
    val landUid: String,
    val missionGuid: String,
    val missionName: String,
    val missionType: Int,
    val model: Int,
    val obstacleEnabled: Boolean,
    val pixelDescribe: String,
    val pixels: Int,
    val product: List<Int>,
    val resolution: Int,
    val rtkStationID: Int,
    val speed: Double,
    val taskId: Int,
    val teamID: Int,
    val time: Int,
    val uavSN: String,
    val uavType: String,
    val userName: String,
    val userid: Int,
    val version: Int,
    val verticalOverlap: Int
)
