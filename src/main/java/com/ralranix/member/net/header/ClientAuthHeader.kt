/*
 * Builds a fixed Basic Authorization header from the client id and secret, Base64-encoding their
 * UTF-8 bytes.
 */
package com.ralranix.member.net.header

import okio.ByteString.Companion.encodeUtf8

class ClientAuthHeader(clientId: String, clientSecret: String) :
    StaticHeader("Authorization", "Basic " + "$clientId:$clientSecret".encodeUtf8().base64())
