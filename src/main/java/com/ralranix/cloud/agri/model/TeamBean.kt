/*
 * Mutable team record whose id starts at -1 and whose strings start empty.
 */
package com.ralranix.cloud.agri.model

class TeamBean{
    var id :Long = -1
    var guid :String=""
    var name:String=""
    var leader_name:String?=""
    var avatar :String=""


    override fun toString(): String {
        return "TeamBean(id=$id, guid='$guid', name='$name', leader_name='$leader_name', avatar='$avatar')"
    }


}
