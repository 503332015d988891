package com.ralranix.geomatics.utils.executor

/**
 * A task's state as seen through LiveData: loading, success with its data, or an error with a
 * message and its cause. Equal states compare equal, so a repeated state is not posted twice.
 */
data class Resource<T>(
    val status: Status,
    val data: T?,
    val message: String?,
    val error: Throwable?
) {

    enum class Status { LOADING, SUCCESS, ERROR }

    interface OnStateChangeListener<T> {
        fun onLoading()
        fun onSuccess(data: T?)
        fun onError(msg: String?, error: Throwable?)
    }

    /** Calls the listener's method for this state. */
    fun handler(listener: OnStateChangeListener<T>) {
        when (status) {
            Status.LOADING -> listener.onLoading()
            Status.SUCCESS -> listener.onSuccess(data)
            Status.ERROR -> listener.onError(message, error)
        }
    }

    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null, null)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        fun <T> error(error: Throwable): Resource<T> = Resource(Status.ERROR, null, error.message, error)
    }
}
