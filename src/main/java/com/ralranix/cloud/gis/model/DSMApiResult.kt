/*
 * Generic ApiResult implementation carrying status, data and a message that defaults to empty.
 */
package com.ralranix.cloud.gis.model

import com.ralranix.cloud.ApiResult

data class DSMApiResult<T>(
    override val status: Int,
    override val message: String = "",
    override val data: T,
) : ApiResult<T>
