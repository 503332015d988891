/*
 * Contract for the shared account state: a login flag, the current user and team, and a logout
 * that needs a Context.
 */
package com.ralranix.agri.account.intefaces

import android.content.Context
import com.ralranix.agri.account.MyTeam
import com.ralranix.agri.account.User

interface IAccountManager {

    /**
     * 是否已经登录完成。
     */
    var isLogging: Boolean

    /**
     * 登录用户
     */
    val user: User

    /**
     * 我的团队
     */
    val myTeam: MyTeam

    /**
     * 退出登录
     */
    fun logout(context: Context)

}
