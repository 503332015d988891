package com.ralranix.member.util.executor

import com.blankj.utilcode.util.NetworkUtils
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.member.R

/**
 * @Description: The task has a network request, and determine whether there is a network connection.
 */
abstract class CloudTask<RESULT> : AbstractTask<RESULT>() {

    lateinit var user: User

    /**
     * before run task
     *
     *
     * check internet and user
     */
    override fun beforeRun() {
        // Runs on the io thread before run, so subclasses may read user inside run.
        user = AccountManager.getInstance().user
        this.checkNetwork()
        this.checkUser()
    }

    private fun checkNetwork() {
        // Throws on the io thread, so a missing connection is reported through onError with a
        // localized message.
        if (!NetworkUtils.isConnected()) {
            throw RuntimeException(Res.getString(R.string.common_no_network))
        }
    }

    /**
     * check user.
     * no check is done yet.
     *
     */
    private fun checkUser() { // check user
    }
}
