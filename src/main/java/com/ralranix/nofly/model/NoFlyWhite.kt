/*
 * Gson-mapped whitelist record that ties an area id to a terminal GUID for a start-to-end date
 * range, with the dates held as Long values.
 */
package com.ralranix.nofly.model

import com.google.gson.annotations.SerializedName

class NoFlyWhite {

    /** 禁飞区id */
    @SerializedName("nid")
    var areaId : Long = 0
    /** 同飞手终端guid */
    @SerializedName("mguid")
    var userGuid : String? = null
    /** 开始日期 */
    @SerializedName("start_date")
    var startDate : Long = 0
    /** 结束日期 */
    @SerializedName("end_date")
    var endDate : Long = 0

}
