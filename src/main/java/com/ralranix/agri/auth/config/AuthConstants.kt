/*
 * Storage key names for auth, user and team data, kept as compile-time constants in a companion.
 * Several of them equal the private keys in AccountManager, so renaming a key in one place and not
 * the other would make the two sets differ.
 */
package com.ralranix.agri.auth.config

class AuthConstants {
    companion object {
        const val accessToken = "accessToken"
        const val refreshToken = "refreshToken"
        const val expireIn = "expireIn"
        const val userAvatar = "userAvatar"
        const val userGuid = "userGuid"
        const val userId = "userId"
        const val name = "name"
        const val username = "username"
        const val icc = "icc"//区域编码
        const val mobile = "mobile"
        const val teamGuid = "teamGuid"
        const val teamName = "teamName"
        const val teamLeaderName = "teamLeaderName"
        const val teamAvatar = "teamAvatar"
        const val teamId = "teamId"
        const val appInvited = "appInvited"
    }
}
