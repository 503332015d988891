/*
 * Holds an OAuth access and refresh token with expire_in, plus user profile fields; id starts at
 * -1 and the strings start empty.
 */
package com.ralranix.cloud.agri.model

class OAuthTokenBean {
    var access_token = ""
    var refresh_token = ""
    var expire_in: Long = 0
    var guid = ""
    var id: Long = -1L
    var name = ""
    var username = ""
    var avatar = ""
    var mobile = ""
    var icc = ""
    var token = ""

    /**
     * Builds text from every field except token.
     */
    override fun toString(): String {
        return "OAuthTokenBean(access_token='$access_token', refresh_token='$refresh_token', expire_in=$expire_in, guid='$guid', id=$id, name='$name', username='$username', avatar='$avatar', mobile='$mobile', icc='$icc')"
    }
}
