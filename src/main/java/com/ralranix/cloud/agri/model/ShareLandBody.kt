/*
 * Builds a land sharing request: TargetType picks the type code, contract by default, and each
 * instance gets a new random guid.
 */
package com.ralranix.cloud.agri.model

import java.util.UUID

class ShareLandBody(type: TargetType = TargetType.CONTRACT) {
    enum class TargetType(val type: Int) {
        QR(1),//二维码分享
        INDIVIDUAL(2),//个人分配
        TEAM(3),//团队分配
        CONTRACT(4)//合同分配
    }

    val type: Int = type.type
    val guid: String = UUID.randomUUID().toString()
    val lands = mutableListOf<String>()//空地uid
    val targets =
        mutableListOf<String>()//type=3为团队空间uid,type=2个人用户uid,type=4合同uid,type=1不用传

    /**
     * Skips uids already in lands, keeping it duplicate-free.
     */
    fun addLand(uid: String) {
        if (!lands.contains(uid)) {
            lands.add(uid)
        }
    }

    /**
     * Same duplicate guard, applied to targets.
     */
    fun addTarget(uid: String) {
        if (!targets.contains(uid)) {
            targets.add(uid)
        }
    }
}
