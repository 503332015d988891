/*
 * Carries the first-version sign-in as mutable fields that hold their empty defaults until the
 * caller fills them in before sending.
 */
package com.ralranix.agri.operation.session.link.iot.model

/**
 * First-version IoT sign-in: the client id, a timestamp and nonce, and their HMAC-SHA1 signature
 * with the client secret; subscribe lists the device ids whose messages are wanted. Sent as JSON.
 */
class IotAuth {
    var client_id: String = ""
    var timestamp: Long = 0L
    var nonce: String = ""
    var signature: String = ""
    var subscribe: List<String> = listOf()
}
