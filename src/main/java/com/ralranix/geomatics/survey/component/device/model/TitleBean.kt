/*
 * Pairs a title string with an integer id, compared by both fields.
 */
package com.ralranix.geomatics.survey.component.device.model

data class TitleBean(
    var title: String,
    var id: Int,
)
