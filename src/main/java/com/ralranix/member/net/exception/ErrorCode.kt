package com.ralranix.member.net.exception

/**
 * 错误代码
 */
object ErrorCode {
    /**
     * http错误码
     */
    object Http {
        /**
         * Plain HTTP status codes, unlike the 43xx codes in Request, which arrive in the response
         * body.
         */
        const val BAD_GATEWAY = 502//网关错误
        const val FORBIDDEN = 403//拒绝
        const val GATEWAY_TIMEOUT = 504//网关超时
        const val INTERNAL_SERVER_ERROR = 500//服务器内部错误
        const val NOT_FOUND = 404//未发现
        const val REQUEST_TIMEOUT = 408//请求超时
        const val SERVICE_UNAVAILABLE = 503//服务不可用
        const val UNAUTHORIZED = 401//未授权
    }

    /**
     * 请求错误码
     */
    object Request {

        /**
         * 登录终端数量达到上限
         */
        const val ERROR_LOGIN = 4303

        /**
         * 您的账号已从其他设备登录，导致登录在该设备上的 accessToken 失效
         */
        const val ERROR_LOGIN_EXPIRE = 4304

        /**
         * accessToken 无效。一般在携带 accessToken 再次请求时出现
         */
        const val ERROR_ACCESS_TOKEN = 4301

        /**
         *  refreshToken 无效
         */
        const val ERROR_REFRESH_TOKEN = 4302

        /**
         * 客户端已过期
         */
        const val CLIENT_EXPIRED = 4305
    }

}
