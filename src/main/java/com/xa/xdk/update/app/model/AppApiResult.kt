package com.xa.xdk.update.app.model

/**
 * @Description    App更新
 */
data class AppApiResult(
    val data: Data,
    val status_code: Int,
    val message: String
)
