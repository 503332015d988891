/*
 * Holds an access and refresh token pair, expire_in and the user's profile fields, defaulting to
 * empty strings, 0 and -1 for id; toString prints every field except token.
 */
package com.ralranix.deviceactivation.network.bean

class OAuthTokenBean {
    var access_token: String = ""
    var refresh_token: String = ""
    var expire_in: Long = 0
    var guid: String = ""
    var id: Long = -1L
    var name: String = ""
    var username: String = ""
    var avatar: String = ""
    var mobile: String = ""
    var icc: String = ""
    var token: String = ""

    override fun toString(): String {
        return "OAuthTokenBean(access_token='$access_token', refresh_token='$refresh_token', expire_in=$expire_in, guid='$guid', id=$id, name='$name', username='$username', avatar='$avatar', mobile='$mobile', icc='$icc')"
    }
}
