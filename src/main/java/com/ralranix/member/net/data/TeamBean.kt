/*
 * Team summary; id starts at -1 and strings start empty, and toString prints all five fields.
 */
package com.ralranix.member.net.data

class TeamBean {
    var id: Long = -1L
    var guid: String = ""
    var name: String = ""
    var leader_name: String? = ""
    var avatar: String = ""

    override fun toString(): String {
        return "TeamBean(id=$id, guid='$guid', name='$name', leader_name='$leader_name', avatar='$avatar')"
    }
}
