/*
 * Logging facade whose methods copy common logger call shapes, but each one returns Unit and
 * ignores its arguments, so calls compile and produce no output.
 */
package com.ralranix.agri.common.utils

object LoggerUtil {

    fun  xml(xml: String) = Unit

    fun  json(json: String) = Unit

    fun  i(message: String,vararg args: Any) = Unit

    fun  e(message: String,vararg args: Any) = Unit

    fun  e(throwable: Throwable, message: String,vararg args: Any)= Unit

    fun  log(message: String, tag:String,throwable: Throwable)= Unit

    fun  w(message: String,vararg args: Any) = Unit
    fun  d(message: String,vararg args: Any) = Unit
    fun  wtf(message: String,vararg args: Any) = Unit
    fun  v(message: String,vararg args: Any) = Unit


}
