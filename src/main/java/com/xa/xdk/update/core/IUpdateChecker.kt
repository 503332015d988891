/*
 * Contract for checkers that report available updates as a list of UpdateInfo.
 */
package com.xa.xdk.update.core

import com.xa.xdk.update.core.model.UpdateInfo

/**
 * @Description    检查更新
 */
interface IUpdateChecker {
    fun check(): List<UpdateInfo>
}
