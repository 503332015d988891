/*
 * Fixed Basic Authorization header: the client id and secret are joined by a colon and
 * Base64-encoded as UTF-8, so a and b give Basic YTpi.
 */
package com.ralranix.deviceactivation.network.header

import okio.ByteString.Companion.encodeUtf8

class ClientAuthHeader(clientId: String, clientSecret: String) : StaticHeader(
    "Authorization",
    "Basic " + "$clientId:$clientSecret".encodeUtf8().base64(),
)
