/*
 * Mutable request listing land uids given to one user, empty by default.
 */
package com.ralranix.cloud.agri.model

data class ShareLandToPersonalBody(
    var fields: MutableList<String> = mutableListOf(),//空地uid列表
    var user_uid: String = ""
)
