/*
 * Implements ApiResult with status, message and data held as immutable constructor properties.
 */
package com.ralranix.cloud.agri.model

import com.ralranix.cloud.ApiResult

data class XagApiResult<T>(
    override val status: Int,
    override val message: String,
    override val data: T
) : ApiResult<T>
