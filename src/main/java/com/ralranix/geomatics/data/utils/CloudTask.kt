/*
 * Base for tasks that need the cloud: beforeRun stores the account manager's current user, then
 * throws a RuntimeException with a localized message when no network connection is available.
 */
package com.ralranix.geomatics.data.utils

import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.utils.NetWork.NetworkCheckUtils
import com.ralranix.geomatics.utils.executor.AbstractTask

abstract class CloudTask<RESULT> : AbstractTask<RESULT>() {

    /**
     * Assigned in beforeRun, before the network check runs; reading it before beforeRun throws,
     * since it is lateinit.
     */
    lateinit var user: User

    override fun beforeRun() {
        user = AccountManager.getInstance().user
        checkNetwork()
        checkUser()
    }

    private fun checkNetwork() {
        if (!NetworkCheckUtils.isConnected())
            throw RuntimeException(Res.getString(R.string.common_no_network))
    }

    private fun checkUser() {
    }
}
