/*
 * Describes a module by its name, version and package name, each nullable.
 */
package com.ralranix.agri.common.interfaces

/**
 * 模块信息
 */
interface IModuleInfo {
    fun getModuleName(): String?
    fun getModuleVersion(): String?
    fun getModulePackageName(): String?
}
