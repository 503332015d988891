/*
 * Implements ApiResult as an immutable holder of a status code, a message and a typed payload.
 */
package com.ralranix.cloud.gis.model

import com.ralranix.cloud.ApiResult

data class GisApiResult<T>(
    override val status: Int,
    override val message: String,
    override val data: T,
) : ApiResult<T>
