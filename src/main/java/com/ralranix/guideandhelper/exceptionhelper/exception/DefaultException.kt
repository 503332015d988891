/*
 * Exception that carries only an integer code, with no message or cause.
 */
package com.ralranix.guideandhelper.exceptionhelper.exception

class DefaultException(val code:Int):Exception() {
}
