package com.ralranix.cloud.agri.model

/**
 * Bind Land Result
 *
 * @property guid
 * @property lands
 * @property type
 * @property targets
 * @property current_user_uid
 * @constructor Create empty Bind land result
 */
data class BindLandResult(
    val guid: String,
    val lands: List<String>,
    val type: Int,
    val targets: List<String>,
    val current_user_uid: String
)
