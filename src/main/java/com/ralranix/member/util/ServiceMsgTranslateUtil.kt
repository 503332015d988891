/*
 * Turns version ids and fixed Chinese texts from service data into localized resource strings.
 * Unmatched order names and types pass through unchanged, while unmatched ids and coupon titles
 * get a fallback string.
 */
package com.ralranix.member.util

import com.xa.xdk.common.Res
import com.ralranix.member.R

object ServiceMsgTranslateUtil {

    /**
     * Ids 1 to 3 map to the three versions; any other id, such as 0, yields the
     * service-not-available string.
     */
    fun getVersionName(versionId:Int): String = when (versionId) {
        1->Res.getString(R.string.plane_version)
        2->Res.getString(R.string.mountain_version)
        3->Res.getString(R.string.full_version)
        else -> Res.getString(R.string.service_no_available)
    }

    /**
     * 翻译类型
     */
    fun translateOrderType(type:String):String = when (type) {
        "数据处理服务" -> Res.getString(R.string.data_processing_service)
        else -> type
    }

    fun translateOrderName(name:String):String = when (name) {
        "平原版" -> Res.getString(R.string.plane_version)
        "山地版" -> Res.getString(R.string.mountain_version)
        "全能版" -> Res.getString(R.string.full_version)
        else -> name
    }

    /**
     * Needs an exact match of the whole title, including the spaces around the hyphen; anything
     * else gives the unknown-coupon title.
     */
    fun getCouponName(title:String):String = when (title) {
        "极侠数据处理服务 - 平原版" -> Res.getString(R.string.plane_version_coupon_title)
        "极侠数据处理服务 - 山地版" -> Res.getString(R.string.mountain_version_coupon_title)
        "极侠数据处理服务 - 全能版" -> Res.getString(R.string.full_version_coupon_title)
        else -> Res.getString(R.string.unknown_coupon_title)
    }
}
