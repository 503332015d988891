/*
 * Wraps an RTK response's status, message and typed data as an ApiResult.
 */
package com.ralranix.cloud.rtk.model

import com.ralranix.cloud.ApiResult

data class RtkApiResult<T>(
    override val status: Int,
    override val message: String,
    override val data: T
) : ApiResult<T>
