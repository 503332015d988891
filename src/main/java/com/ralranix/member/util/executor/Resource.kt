package com.ralranix.member.util.executor

/**
 * A task's state as AbstractTask.asLiveData publishes it: loading (set in onPrepare) or success
 * with the task's result. Equal values are not published twice.
 */
data class Resource<T>(val status: Status, val data: T?) {

    enum class Status {
        LOADING,
        SUCCESS
    }

    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)
    }
}
