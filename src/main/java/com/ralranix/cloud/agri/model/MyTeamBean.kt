/*
 * Holds a team's id, guid, name, leader name and avatar as mutable fields.
 */
package com.ralranix.cloud.agri.model

class MyTeamBean {
    var id: Long = -1
    var guid: String  = ""
    var name: String  = ""
    var leader_name: String?  = ""
    var avatar: String = ""

    /**
     * Quotes each string field. A null leader_name prints as 'null'.
     */
    override fun toString(): String {
        return "TeamBean(id=$id, guid='$guid', name='$name', leader_name='$leader_name', avatar='$avatar')"
    }
}
