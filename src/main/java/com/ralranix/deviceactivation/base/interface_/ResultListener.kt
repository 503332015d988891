/*
 * Callback contract that delivers either a typed result or an integer error code with a message.
 */
package com.ralranix.deviceactivation.base.interface_

interface ResultListener<T> {
    fun onResult(data: T)
    fun onError(errorCode: Int, errorMsg: String)
}
