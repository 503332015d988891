/*
 * A plain holder whose fields stay null when the reply has no matching line. toString prints all
 * four, including the whole firmware text.
 */
package com.ralranix.geomatics.cloud.model.firmware

/**
 * The flight-controller firmware reply, read from its "KEY:value" text lines: the version, the
 * firmware (hex text), the user config and the release notes.
 */
class FcFirmwareResponse {
    var version: String? = null
    var firmware: String? = null
    var user_config: String? = null
    var description: String? = null

    override fun toString(): String {
        return "FcFirmwareResponse(version=$version, firmware=$firmware, user_config=$user_config, description=$description)"
    }
}
