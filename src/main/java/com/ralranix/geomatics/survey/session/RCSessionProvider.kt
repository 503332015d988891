/*
 * Exposes SessionManager's local session, which may be null, through ISessionProvider as an
 * ARouter provider; init does nothing.
 */
package com.ralranix.geomatics.survey.session

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.session.ISessionProvider

class RCSessionProvider : ISessionProvider, IProvider {

    override fun getSession(): ISession? {
        return SessionManager.getLocalSession()
    }

    override fun init(context: Context) {

    }
}
