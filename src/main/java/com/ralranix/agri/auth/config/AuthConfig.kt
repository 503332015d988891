/*
 * A companion var, so any code may reassign this route at runtime.
 */
package com.ralranix.agri.auth.config

class AuthConfig {
    companion object{
        //登录成功后跳转
        var homeNav = "/operation/home"


    }
}
