/*
 * Wraps a command result with a raw getter, a getter for a non-null result, and a boolean
 * conversion.
 */
package com.ralranix.agri.operation.session.core;

public interface IResp<T> {
    /**
     * 获取结果
     */
    T getResult();

    /**
     * 获取非空结果
     */
    T getNotNullResult();

    /**
     * 将结果转换为布尔值
     */
    boolean getBooleanResult();
}
