/*
 * Reply of getModuleInfor, holding a status code, a message and an optional Data payload.
 */
package com.xa.xdk.update.smarttank.util

data class ModuleInforBean(
    val Data: Data?,
    val StatusCode: Int,
    val StatusMsg: String?
)
