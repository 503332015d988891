/*
 * Turns a Throwable into an integer code and a short fixed message, passes them to a callback,
 * then prints the stack trace. With no callback given, the pair is only logged at error level.
 */
package com.ralranix.geomatics.utils.NetWork

import android.util.Log
import retrofit2.HttpException
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

class DefaultExceptionHandle {

    companion object {

        /**
         * Logs under the class's simple name as the tag, in the form "errorCode=<code>,
         * msg=<msg>".
         */
        val defaultError: (Int, String) -> Unit = { code, msg -> Log.e(DefaultExceptionHandle::class.java.simpleName, "errorCode=" + code + ", msg=" + msg) }

        fun errorHandle(e: Throwable, customErrorHandle: (code: Int, msg: String) -> Unit = this@Companion.defaultError) {

            // The first matching branch wins, so ConnectException, a subclass of SocketException,
            // must stay above it or it would get the closed-connection message. HttpException
            // keeps the server's status code, and anything unmatched falls back to its own
            // message.
            when (e) {
                is HttpException -> customErrorHandle(e.code(), e.message())
                is UnknownHostException -> customErrorHandle(400, "无法连接到服务器")
                is SocketTimeoutException -> customErrorHandle(400, "链接超时")
                is ConnectException -> customErrorHandle(500, "链接失败")
                is SocketException-> customErrorHandle(500, "链接关闭")
                is EOFException -> customErrorHandle(500, "链接关闭")
                is IllegalArgumentException -> customErrorHandle(400, "参数错误")
                is SSLException -> customErrorHandle(500, "证书错误")
                is NullPointerException -> customErrorHandle(500, "数据为空")
                is InterruptedException -> customErrorHandle(500, "任务被取消")
                else -> customErrorHandle(500, e.message?:"未知错误")
            }
            // Runs after the callback in every branch, including when a custom handler is passed.
            e.printStackTrace()
        }
    }
}
