/*
 * Carries a request's state together with its optional failure cause and optional payload.
 */
package com.ralranix.cloud.util

data class RequestResult<T>(val state: RequestState, val throwable: Throwable?, val data: T? = null)
