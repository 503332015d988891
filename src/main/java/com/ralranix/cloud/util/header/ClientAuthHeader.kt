package com.ralranix.cloud.util.header

import okio.ByteString.Companion.encodeUtf8

/**
 *@desc: Auth - Authorization 认证
 */
class ClientAuthHeader(clientId: String, clientSecret: String) :
    BaseHeader(
        name = "Authorization",
        value = "Basic ${"$clientId:$clientSecret".encodeUtf8().base64()}"
    )
