package com.ralranix.agri.operation.session.core

/**
 * The typed result of a synchronous command run.
 */
interface IResp<T> {

    /**
     * 获取结果
     */
    fun getResult(): T

    /**
     * 获取非空结果
     */
    fun getNotNullResult(): T

    /**
     * 将结果转换为布尔值
     */
    fun getBooleanResult(): Boolean
}
