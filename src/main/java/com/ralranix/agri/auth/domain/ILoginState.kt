/*
 * Callbacks that report a login's progress: loading, then success or failure.
 */
package com.ralranix.agri.auth.domain

interface ILoginState {

    fun onLoading()

    fun onSuccess()

    fun onFail(e: Throwable)

}
