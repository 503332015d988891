package com.ralranix.geomatics.survey.utils.update.app.model

/**
 * 应用更新接口返回的版本信息
 */
data class Data(
    val apk_md5:String,
    val apk_url:String,
    val app_key: String,
    val release_count: Int,
    val release_note: String,
    val release_time: Int,
    val version_code: Int,
    val version_name: String,
    val version_uuid: String
)
