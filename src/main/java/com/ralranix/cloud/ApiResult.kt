/*
 * A read-only view: each reply type supplies its status, message and typed payload.
 */
package com.ralranix.cloud

/**
 * Common envelope of the cloud APIs' JSON replies: a status code, a message and the payload.
 */
interface ApiResult<T> {
    val status: Int
    val message: String
    val data: T
}
