/*
 * Base class for tasks that need the signed-in account and a network connection. Before the task
 * runs, it stores the current user and throws a localized no-network RuntimeException when the
 * device is offline.
 */
package com.ralranix.geomatics.survey.utils.executor

import com.blankj.utilcode.util.NetworkUtils
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.executor.AbstractTask

abstract class CloudTask<RESULT> : AbstractTask<RESULT>() {

    lateinit var user: User

    override fun beforeRun() {
        // user is assigned before the network check, so it is set even when that check throws.
        user = AccountManager.getInstance().user
        checkNetwork()
        checkUser()
    }

    private fun checkNetwork() {
        if (!NetworkUtils.isConnected()) throw  RuntimeException(Res.getString(R.string.common_no_network))
    }

    private fun checkUser() {

    }
}
