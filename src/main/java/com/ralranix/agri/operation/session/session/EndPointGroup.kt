/*
 * Holds named endpoints and acts as whichever one defaultKey selects, so callers can switch the
 * target by key without replacing the object they pass around. A lookup of an unknown key, or the
 * default before setDefaultByKey names a stored key, falls back to EMPTY_ENDPOINT.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IEndPoint

/**
 * 一个综合的EndPoint,内嵌多个EndPoint,并制定其中一个为变化一级终端方式;
 * 通过EndPointGroup方式简单的管理多链路下的终端地址;
 * 可有默认地址address或default;
 */
class EndPointGroup : IEndPoint {

    private val hashMap = HashMap<String, IEndPoint>()

    private var defaultKey = "undefined"

    fun add(key: String, endpoint: IEndPoint): EndPointGroup {
        // Adding an existing key replaces the endpoint stored under it.
        hashMap[key] = endpoint
        return this
    }

    operator fun get(key: String): IEndPoint {
        return hashMap[key] ?: EMPTY_ENDPOINT
    }

    val default: IEndPoint?
        get() = hashMap[defaultKey] ?: EMPTY_ENDPOINT

    fun setDefaultByKey(key: String) {
        defaultKey = key
    }

    override fun getAddress(): ByteArray? {
        // Returns the address of the endpoint under defaultKey, or EMPTY_ENDPOINT's address when
        // no endpoint is stored under that key.
        return (hashMap[defaultKey] ?: return EMPTY_ENDPOINT.getAddress()).getAddress()
    }

    override fun toString(): String {
        return default.toString()
    }

    companion object {

        val EMPTY_ENDPOINT = EmptyEndPoint()

        class EmptyEndPoint : IEndPoint {
            val emptyAddress = byteArrayOf(0, 0, 0, 0)

            override fun getAddress(): ByteArray? {
                return emptyAddress
            }
        }
    }
}
