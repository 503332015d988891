/*
 * Groups integer error codes into two namespaces: standard HTTP status codes under Http, and
 * four-digit codes in the 4301 to 4305 range under Request, each tied to a token or login state.
 */
package com.ralranix.deviceactivation.network.exception

object ErrorCode {
    object Http {
        /**
         * 请求参数错误
         */
        const val BAD_REQUEST = 400

        /**
         * 访问权限未认证
         */
        const val UNAUTHORIZED = 401

        /**
         * 请求的身份权限不高于资源所要求的权限
         */
        const val FORBIDDEN = 403

        /**
         * 请求的内容找不到
         */
        const val NOT_FOUND = 404

        /**
         * 请求超时
         */
        const val REQUEST_TIMEOUT = 408

        /**
         * 服务器内部错误
         */
        const val INTERNAL_SERVER_ERROR = 500

        /**
         * 服务器错误的网关
         */
        const val BAD_GATEWAY = 502

        /**
         * 服务暂无法使用
         */
        const val SERVICE_UNAVAILABLE = 503

        /**
         * GATEWAY 请求超时
         */
        const val GATEWAY_TIMEOUT: Int = 504
    }

    /**
     * These values lie outside the HTTP range; ExceptionHandler compares its code against the
     * literal 4304, which equals ERROR_LOGIN_EXPIRE here.
     */
    object Request {
        /**
         * Access Token过期
         */
        const val ERROR_ACCESS_TOKEN: Int = 4301

        /**
         * Refresh Token过期
         */
        const val ERROR_REFRESH_TOKEN: Int = 4302

        /**
         * Token过期，需重新登陆
         */
        const val ERROR_LOGIN: Int = 4303

        /**
         * Token过期，需重新登陆
         */
        const val ERROR_LOGIN_EXPIRE: Int = 4304

        /**
         * 缺少Token,需重新登陆
         */
        const val CLIENT_EXPIRED: Int = 4305
    }
}
