/*
 * Holds an account's tokens and profile fields; an empty guid means no account is present, and an
 * empty or "86" icc counts as a China user.
 */
package com.ralranix.deviceactivation.entity.account

class User {
    var accessToken = ""
    var refreshToken = ""
    var expireIn: Long = 0

    var guid = ""//生物统一账号guid
    var id: Long = -1L //xct平台id
    var name = ""
    var username = ""
    var avatar = ""
    var icc = ""
    var mobile = ""

    fun isEmpty(): Boolean {
        return guid.isEmpty()
    }

    fun isExpired(): Boolean {
        // expireIn is compared with epoch seconds, so the default 0 always reads as expired.
        return expireIn < System.currentTimeMillis() / 1000
    }

    override fun toString(): String {
        return "User(accessToken='$accessToken', refreshToken='$refreshToken', expireIn=$expireIn, guid='$guid', id=$id, name='$name', username='$username', avatar='$avatar', icc='$icc', mobile='$mobile')"
    }

    fun isChinaUser(): Boolean {
        return icc == "" || icc == "86"
    }
}
