/*
 * The contract a module implements to report its name, package and version and to initialize
 * itself from the Application.
 */
package com.ralranix.deviceactivation.app

import android.app.Application

interface IModuleInitializable {

    //聚合后的模块名
    fun getModuleName(): String

    //模块包名
    fun getModulePackageName(): String

    //模块中的版本号
    fun getModuleVersion(): String

    //初始化方法
    fun init(context: Application): ActivationAppInit
}
