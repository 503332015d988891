/*
 * Implements ResultInterceptor without adding any members of its own.
 */
package com.ralranix.cloud.gis.interceptor

import com.ralranix.cloud.util.ResultInterceptor

class GisApiResultInterceptor: ResultInterceptor {
}
