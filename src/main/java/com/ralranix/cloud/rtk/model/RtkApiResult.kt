package com.ralranix.cloud.rtk.model

import com.ralranix.cloud.ApiResult

/**
 * Envelope the interceptor requires; a null data field is rejected there with code 1001.
 */
internal data class RtkApiResult<T>(
    val status: Int,
    val message: String,
    val data: T
) : ApiResult<T>
