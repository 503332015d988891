/*
 * Wraps a Retrofit call whose body is an ApiResult and returns only its payload. execute does this
 * blocking on the caller's thread; enqueue does it on a background thread and posts callbacks to
 * the Android main thread. Both paths run the same steps in order: a network check, the call
 * itself, a null-body check, onValidate to reject error statuses, then responseConvert to extract
 * data. Listener objects and lambdas can both be registered, and when both are set the listener
 * runs first.
 */
package com.ralranix.cloud.util

import android.os.Handler
import android.os.Looper
import com.ralranix.cloud.ApiResult
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.gis.model.DSMApiResult
import com.ralranix.cloud.util.exception.NoNetworkException
import com.ralranix.cloud.util.exception.XAHttpException
import retrofit2.Call
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class XARequest<T>(private val call: Call<out ApiResult<T>>) {

    private var success: OnSuccessListener<T>? = null
    private var successFun: ((T) -> Unit)? = null
    private var error: OnErrorListener? = null
    private var errorFun: ((Throwable) -> Unit)? = null

    /**
     * enqueue shuts the pool down right after submitting its task, so each instance can enqueue
     * only once; a second enqueue is rejected by the executor.
     */
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(3)
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * An XagApiResult passes only with status 200. For example, status 4303 becomes
     * AuthApiException(4303) with an empty message, and 500 becomes ApiException(500) with the
     * server's message. A DSMApiResult fails only on a negative status, so 0 passes. Other
     * ApiResult types pass this check and are rejected later by responseConvert.
     */
    private var onValidate: OnValidate<T> = object : OnValidate<T> {
        override fun validate(response: ApiResult<T>) {
            when (response) {
                is XagApiResult<*> -> {
                    val status = response.status
                    val message = response.message
                    if (status != 200) {
                        when (status) {
                            4301 -> throw AuthApiException(4301, "")
                            4302 -> throw AuthApiException(4302, "")
                            4303 -> throw AuthApiException(4303, "")
                            4304 -> throw AuthApiException(4304, "")
                            4305 -> throw AuthApiException(4305, "")
                            else -> throw ApiException(status, message)
                        }
                    }
                }
                is DSMApiResult<*> -> {
                    val status = response.status
                    val message = response.message
                    if (status < 0) {
                        throw ApiException(status, message)
                    }
                }
            }
        }
    }

    /**
     * Any result that is neither an XagApiResult nor a DSMApiResult ends in ApiException 2002.
     */
    private var responseConvert: ResponseConvert<T> = object : ResponseConvert<T> {
        override fun convert(response: ApiResult<T>): T {
            return when (response) {
                is XagApiResult<*> -> {
                    response.data
                }
                is DSMApiResult<*> -> {
                    response.data
                }
                else -> {
                    throw ApiException(2002, "unknown response")
                }
            }
        }
    }

    fun onSuccess(success: OnSuccessListener<T>?): XARequest<T> {
        this.success = success
        return this
    }

    fun onSuccess(success: ((T) -> Unit)?): XARequest<T> {
        this.successFun = success
        return this
    }

    fun onError(error: OnErrorListener): XARequest<T> {
        this.error = error
        return this
    }

    fun onError(error: ((Throwable) -> Unit)?): XARequest<T> {
        this.errorFun = error
        return this
    }

    fun cancel() {
        call.cancel()
    }

    /**
     * An exception from any step, including validation and conversion, is caught, printed and sent
     * to the error callbacks. A single run therefore delivers either a success or an error, never
     * both.
     */
    fun enqueue() {
        executor.execute {
            try {
                checkNetConnected()
                val response = call.execute()
                response.code()
                val result = response.body()
                val r: T
                if (result == null) {
                    throw ApiException(2001, "no body")
                } else {
                    onValidate.validate(result)
                    r = responseConvert.convert(result)
                }
                // Callbacks run on the main thread, and any callback left null is skipped.
                mainThreadHandler.post {
                    success?.onSuccess(r)
                    successFun?.invoke(r)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadHandler.post {
                    error?.onError(e)
                    errorFun?.invoke(e)
                }
            }
        }
        executor.shutdown()

    }

    /**
     * Blocks the calling thread and throws instead of calling the listeners. It shares the same
     * Call with enqueue, and a Retrofit Call can be executed only once.
     */
    @Throws(Throwable::class)
    fun execute(): T {
        checkNetConnected()
        val response = call.execute()
        response.code()
        val result = response.body()
        val r: T
        if (result == null) {
            throw ApiException(2001, "no body")
        } else {
            onValidate.validate(result)
            r = responseConvert.convert(result)
        }
        return r
    }

    /**
     * Only a NoNetworkException escapes this check. If NetManager throws anything else, the check
     * is skipped and the request goes ahead.
     */
    private fun checkNetConnected() {
        try {
            val isConnected = NetManager.getInstance().isConnected()
            if (!isConnected) {
                throw NoNetworkException(XAHttpException.HTTP_ERROR_NET_NOT_CONNECTED, "net not connected")
            }
        } catch (e: Exception) {
            if (e is NoNetworkException) {
                throw e
            }
        }
    }

    interface OnErrorListener {
        fun onError(throwable: Throwable)
    }

    interface OnSuccessListener<T> {
        fun onSuccess(result: T)
    }

    interface OnValidate<T> {
        fun validate(response: ApiResult<T>)
    }

    interface ResponseConvert<T> {
        fun convert(response: ApiResult<T>): T
    }

}
