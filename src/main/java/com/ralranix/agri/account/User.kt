/*
 * Mutable record of the signed-in user's tokens and profile. Emptiness is judged only by guid, and
 * expiry by comparing expireIn, in epoch seconds, to the current time.
 */
package com.ralranix.agri.account

class User {
    var accessToken: String = ""
    var refreshToken: String = ""
    var expireIn: Long = 0
    var guid: String = ""
    var id: Long = -1
    var name: String = ""
    var username: String = ""
    var avatar: String = ""
    var icc: String = ""
    var mobile: String = ""

    fun isEmpty(): Boolean {
        return guid.isEmpty()
    }

    /**
     * @return true:expired
     *         false:not expired
     */
    fun isExpired(): Boolean {
        // Seconds, not millis: expireIn 1000 with a current time of 1001 s counts as expired, and
        // the 0 set by logout is always expired.
        val time = System.currentTimeMillis() / 1000
        return expireIn < time
    }

    override fun toString(): String {
        return "User(accessToken='$accessToken', refreshToken='$refreshToken', expireIn=$expireIn, guid='$guid', name='$name',  username='$username', avatar='$avatar')"
    }
}
