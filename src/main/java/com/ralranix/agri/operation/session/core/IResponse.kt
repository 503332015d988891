package com.ralranix.agri.operation.session.core

import java.lang.reflect.InvocationTargetException

/**
 * Collects the reply to a sent command. The reply can be read by blocking, by callback or by
 * subscription.
 */
interface IResponse {

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Forwards the buffer to subscribers. Their callbacks may throw reflection exceptions.
     */
    fun dispatchSubscribe(buffer: ByteArray)

    fun getResult(): ByteArray

    fun getResultAsync(call: ResponseCall)

    fun setResult(buffer: ByteArray)

    fun setResultAsync(buffer: ByteArray)

    fun getPacks(): MutableList<IPack>

    /**
     * Returns whether a result arrived within the given milliseconds.
     */
    fun await(timeoutMillions: Long): Boolean

    fun subscribe(callback: SubscribeResultCallback)

    fun unsubscribe(callback: SubscribeResultCallback)

    /**
     * Clears state so the response can be reused.
     */
    fun reset()


    interface SubscribeResultCallback {
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun onResult(buffer: ByteArray)
    }

    interface ResponseCall {
        fun onResult(buffer: ByteArray)
    }
}
