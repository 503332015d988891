/*
 * Two mutable fields; code starts at -1 and msg at null until they are filled.
 */
package com.ralranix.geomatics.survey.component.more.camera.upgrade

/**
 * The camera's JSON answer to a firmware transfer's start pack: a status code and its message.
 */
class FirmwareUpBean {
    var code: Int = -1
    var msg: String? = null
}
