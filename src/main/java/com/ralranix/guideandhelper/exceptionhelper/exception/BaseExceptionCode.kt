/*
 * Mutable code counters; membership starts at 400000, and handlers pre-increment it to get their
 * codes.
 */
package com.ralranix.guideandhelper.exceptionhelper.exception

object BaseExceptionCode {

    var CODE_DEFAULT_EXCEPTION = 2_0000_0

    var CODE_UPLOAD_EXCEPTION = 3_0000_0

    var CODE_MEMBERSHIP_EXCEPTION = 4_0000_0
}
