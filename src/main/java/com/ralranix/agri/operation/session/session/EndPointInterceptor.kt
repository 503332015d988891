/*
 * Declares a single hook that supplies an IEndPoint on demand.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IEndPoint

interface EndPointInterceptor {
    fun intercept(): IEndPoint
}
