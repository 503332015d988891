/*
 * Mutable holder for the current team, starting at id -1 with empty strings.
 */
package com.ralranix.agri.account

class MyTeam {
    var id: Long = -1
    var guid: String = ""
    var name: String = ""
    var leader_name: String? = ""
    var avatar: String = ""
}
