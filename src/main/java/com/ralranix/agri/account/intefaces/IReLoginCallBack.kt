package com.ralranix.agri.account.intefaces

/**
 * Each re-login attempt ends in success, error or cancellation.
 */
interface IReLoginCallBack {

    fun onSuccess()
    fun onError(throwable: Throwable)
    fun onCancelled()

}
