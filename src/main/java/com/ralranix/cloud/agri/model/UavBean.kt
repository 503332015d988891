/*
 * Mutable record whose text fields and nested Profile and XFDTBean objects start as null, while
 * lock_at starts at 0.
 */
package com.ralranix.cloud.agri.model

class UavBean {

    var a_addr: String? = null
    var fc_id: String? = null
    var lock_at = 0
    var name: String? = null
    var profile: Profile? = null
    var sn: String? = null
    var xfdt: XFDTBean? = null

    class XFDTBean {
        var dev_id: String? = null
        var sn: String? = null
    }


    class Profile {
        var color = 0
        var used = false
        var used_order = 0
    }

}
