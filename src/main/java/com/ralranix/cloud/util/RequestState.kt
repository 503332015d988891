/*
 * Lists the three phases a request result can report: in progress, failed, and succeeded.
 */
package com.ralranix.cloud.util

enum class RequestState {
    LOADING,
    FAIL,
    SUCCESS
}
