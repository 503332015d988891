/*
 * Holds an update API response: status code, message and version data.
 */
package com.ralranix.geomatics.survey.utils.update.app.model

data class AppApiResult(
    val data: Data,
    val status_code: Int,
    val message:String
)
