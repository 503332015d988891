/*
 * Declares a source from which a session, possibly null, can be obtained.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ISession

interface ISessionProvider {

    fun getSession(): ISession?

}
