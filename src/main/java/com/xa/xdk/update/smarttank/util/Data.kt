/*
 * Immutable payload of a firmware query reply, carried inside ModuleInforBean, where every string
 * field may be null.
 */
package com.xa.xdk.update.smarttank.util

data class Data(

    val cvs_code: Int,
    val filename: String?,
    val hardwareVersion: String?,
    val link: String?,
    val m_id: Int,
    val md5: String?,
    val moduleName: String?,
    val mt_key: Int,
    val query_hardwareVersion: String?,
    val update_describe: String?,
    val version: String?
)
