/*
 * Result interceptor for CVS responses that adds nothing to the behaviour it inherits from the
 * interface.
 */
package com.ralranix.cloud.firmware.interceptor

import com.ralranix.cloud.util.ResultInterceptor

class CVSApiResultInterceptor : ResultInterceptor {

}
