package com.ralranix.member.net.interceptor

import java.io.IOException

/**
 * 解析HTTP错误码
 * 2xx 成功
 * 3xx 重定向
 * 4xx 客户端的请求
 * 5xx 服务器错误
 */
class HttpServerException(val httpCode: Int, message: String) : IOException("httpCode: $httpCode, message: $message")
