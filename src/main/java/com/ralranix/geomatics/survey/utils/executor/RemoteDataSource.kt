/*
 * Base class for tasks that run one remote call synchronously. run blocks on the single item that
 * createCall emits, passes non-null data to saveCallResult and returns that data.
 */
package com.ralranix.geomatics.survey.utils.executor

import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.utils.executor.AbstractTask

import io.reactivex.Observable

import java.io.FileNotFoundException

abstract class RemoteDataSource<ResultType> : AbstractTask<ResultType>() {

    @Throws(FileNotFoundException::class)
    protected abstract fun createCall(): Observable<ApiResult<ResultType>>

    protected open fun saveCallResult(item: ResultType) {}


    @Throws(FileNotFoundException::class)
    override fun run(): ResultType {
        // blockingSingle throws if the Observable emits no item or more than one, and rethrows any
        // error it emits.
        val res = createCall().blockingSingle()
        val data = res.data
        data?.let { saveCallResult(it) }
        @Suppress("UNCHECKED_CAST")
        return data as ResultType
    }


}
