/*
 * A name and value pair that AddHeaderInterceptor adds to outgoing requests.
 */
package com.ralranix.member.net.header

/**
 * 请求头
 */
interface IHeader {

    fun name(): String

    fun value(): String

}
