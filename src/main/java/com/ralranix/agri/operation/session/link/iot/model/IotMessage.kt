/*
 * Mutable message record with body, subject, ids, timestamp and error details, addressed to an
 * optional array of device and gateway targets.
 */
package com.ralranix.agri.operation.session.link.iot.model

class IotMessage {
    var body: String? = null
    var cause: String? = null
    var created_at: Long = 0L
    var error_code: Int = 0
    var message_id: Long = 0L
    var subject: String? = null
    var to: Array<To>? = null

    data class To(
        var device_id: String? = null,
        var gateway_id: String? = null
    )
}
