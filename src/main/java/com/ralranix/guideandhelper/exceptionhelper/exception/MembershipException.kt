/*
 * Exception whose integer code is matched, as a string, against Solution codes.
 */
package com.ralranix.guideandhelper.exceptionhelper.exception

class MembershipException(val code:Int):Exception()
