/*
 * A command that turns a received response buffer into its typed result. onResult accepts a null
 * buffer and may return null, and it declares reflection exceptions.
 */
package com.ralranix.agri.operation.session.core

import java.lang.reflect.InvocationTargetException

interface ICommand<RESULT> {

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun onResult(buffer: ByteArray?): RESULT?
}
