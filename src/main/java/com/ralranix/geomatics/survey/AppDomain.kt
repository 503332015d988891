/*
 * Holds process-wide application state as a singleton: the current user, a link configuration, an
 * object register, app info and two configuration key strings.
 */
package com.ralranix.geomatics.survey

import com.ralranix.agri.account.User
import com.ralranix.agri.common.AppInfo
import com.ralranix.agri.common.ObjectRegister
import com.ralranix.agri.common.config.LinkConfig

object AppDomain{

    class ConfigSet{
        var Link = LinkConfig()
    }
    var User: User = User()
    val Config = ConfigSet()
    val Variable = ObjectRegister()
    val Info = AppInfo()

    val LINK_CONFIG = "app_link"
    val MAP_CONFIG = "app_map"
}
