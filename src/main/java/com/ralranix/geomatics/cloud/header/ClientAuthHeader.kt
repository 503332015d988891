/*
 * Fixed Authorization header in Basic form: "Basic " followed by the Base64 of the UTF-8 text
 * clientId:clientSecret.
 */
package com.ralranix.geomatics.cloud.header

import okio.ByteString.Companion.encodeUtf8

class ClientAuthHeader(clientId: String, clientSecret: String) : StaticHeader("Authorization", "Basic ${
    "$clientId:$clientSecret".encodeUtf8().base64()
}") {

}
