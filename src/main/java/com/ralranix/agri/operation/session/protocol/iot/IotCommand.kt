/*
 * Turns raw IoT replies into typed results. The return type is fixed at construction and checked
 * in onResult. A Class equal to IotAuthResult or IotMessageResult gets the bytes decoded to a
 * string in the platform default charset and parsed as JSON with Gson. Any other Class, a
 * parameterized type or a null buffer yields null, and a parameterized type is also logged.
 */
package com.ralranix.agri.operation.session.protocol.iot

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.link.iot.model.IotAuthResult
import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult
import com.ralranix.agri.operation.session.util.JsonUtils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class IotCommand<RESULT> : ICommand<RESULT> {

    private val returnType: Type

    constructor(
        returnType: Type
    ) : super() {
        this.returnType = returnType
    }

    override fun onResult(buffer: ByteArray?): RESULT? {
        // Only exact class matches are handled, so a subclass of either result type falls through
        // to null.
        if (returnType is Class<*>) {
            when (returnType) {
                IotAuthResult::class.java -> return buffer?.let {
                    val intro = String(it)
                    JsonUtils.gson.fromJson(
                        intro,
                        IotAuthResult::class.java
                    )
                } as RESULT?
                IotMessageResult::class.java -> return buffer?.let {
                    val intro = String(it)
                    JsonUtils.gson.fromJson(
                        intro,
                        IotMessageResult::class.java
                    )
                } as RESULT?
                else -> {
                    return null
                }
            }

        } else if (returnType is ParameterizedType) {
            // Generic return types are logged under the "debug" tag and are not parsed.
            Log.w("debug", returnType.toString())
        }

        return null
    }

}
