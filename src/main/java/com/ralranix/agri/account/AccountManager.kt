/*
 * Holds the single shared account state (login flag, current user and team) and clears it on
 * logout. The companion builds one AccountManager eagerly, and getInstance() and instance both
 * return it, so every caller sees the same User and MyTeam objects. logout first resets the
 * in-memory User fields, then removes the matching keys through SharedPreHelper.
 */
package com.ralranix.agri.account

import android.content.Context
import com.ralranix.agri.account.intefaces.IAccountManager
import com.ralranix.agri.common.utils.SharedPreHelper

class AccountManager : IAccountManager {

    companion object {
        /**
         * These private key strings equal the same-named values in AuthConstants.
         */
        private const val accessToken = "accessToken"
        private const val refreshToken = "refreshToken"
        private const val expireIn = "expireIn"
        private const val userAvatar = "userAvatar"
        private const val userGuid = "userGuid"
        private const val name = "name"
        private const val username = "username"
        private const val icc = "icc"
        private const val mobile = "mobile"

        private val accountManager: AccountManager = AccountManager()

        fun getInstance(): IAccountManager = accountManager

        /** The same instance as getInstance(), for property-style callers. */
        val instance: IAccountManager
            @JvmName("instance") get() = accountManager
    }

    //用户
    override val user: User = User()
    //团队
    override val myTeam: MyTeam = MyTeam()
    //是否登录完成
    override var isLogging = false

    /**
     * Only User fields and their stored keys are cleared here; myTeam and isLogging keep their
     * values.
     */
    override fun logout(context: Context) {
        user.run{
            this.expireIn = 0
            this.accessToken = ""
            this.refreshToken = ""
            this.avatar = ""
            this.name = ""
            this.username = ""
            this.guid = ""
            this.icc = ""
            this.mobile = ""
        }

        val sp = SharedPreHelper(context)
        sp.remove(accessToken)
        sp.remove(refreshToken)
        sp.remove(userAvatar)
        sp.remove(userGuid)
        sp.remove(name)
        sp.remove(expireIn)
        sp.remove(username)
        sp.remove(icc)
        sp.remove(mobile)
    }
}
