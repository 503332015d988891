package com.ralranix.cloud.agri.model

/**
 *
 * @property guid String
 * @property lands List<String>
 * @property current_user_uid String
 * @property targets List<String>
 * @property type Int
 * @constructor
 */
data class CancelShapeLandResult(
    val guid: String,
    val lands: List<String>,
    val current_user_uid: String,
    val targets: List<String>,
    val type: Int
)
