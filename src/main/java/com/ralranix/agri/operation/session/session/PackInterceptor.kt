/*
 * Declares a pair of hooks: one receives each outgoing command with its endpoint, the other
 * inspects an incoming pack and returns a Boolean.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack

interface PackInterceptor {
    fun requestIntercept(command: ICommand<*>, endpoint: IEndPoint)
    fun responseIntercept(pack: IPack): Boolean
}
