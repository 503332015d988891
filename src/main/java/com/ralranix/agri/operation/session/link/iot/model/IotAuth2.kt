/*
 * Mutable holder of authentication fields; version defaults to v2 and both lists start empty.
 */
package com.ralranix.agri.operation.session.link.iot.model

class IotAuth2 {
    var account: String = ""
    var session: String = ""
    var version: String = "v2"
    var subject: MutableList<String> = mutableListOf()
    var subscribe: MutableList<String> = mutableListOf()
}
