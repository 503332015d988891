/*
 * Holds one device as a mutable record: a 12-byte id and its hex form, a type code, a status code,
 * an address and descriptive text, with Gson reading and writing the fields by name. A new
 * instance starts with type 0 and status 0, which equal TYPE_UNKNOWN and STATUS_NONE, and with
 * all-zero id and address arrays. The tags map is marked transient, so Gson skips it and it holds
 * only runtime data.
 */
package com.ralranix.agri.common.provider.device

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.operation.session.util.HexString

/**
 * 设备
 */
class Device {

    /**
     * The type codes are plain Int values and are distinct except for TYPE_DT. TYPE_SMART_TANK
     * evaluates to 0x1000A, so TYPE_RTK_BT, TYPE_REFILLING and TYPE_SMART_TANK are the consecutive
     * values 0x10008, 0x10009 and 0x1000A.
     */
    companion object {

        /**
         * 未知
         */
        const val TYPE_UNKNOWN = 0X0000

        /**
         * 飞行器
         */
        const val TYPE_UAV_P = 0X0001

        /**
         * 飞行器
         */
        const val TYPE_UAV_C = 0X0002

        /**
         * 遥控器
         */
        const val TYPE_RTK = 0X0008

        /**
         * XStation
         */
        const val TYPE_XSTATION = 0X0010
        /**
         * TYPE_DT is an alias of TYPE_XSTATION, so a type value of 0x0010 matches both constants
         * and the type field alone cannot tell them apart.
         */
        const val TYPE_DT = TYPE_XSTATION

        /**
         * WG1
         */
        const val TYPE_WG1 = 0X0020

        /**
         * ARC1_PRO
         */
        const val TYPE_ARC1_PRO = 0X2006

        /**
         * 远程ACB
         */
        const val TYPE_ACB = 0x1004

        /**
         * ACS
         */
        const val TYPE_ACS = 0X1005

        /**
         * ACS2.0
         */
        const val TYPE_ACS2 = 0X1006

        /**
         * WG1 Remote Control
         */
        const val TYPE_WG1_RC = 0X1007

        /**
         * RTK2 设备类型 蓝牙
         */
        const val TYPE_RTK_BT = 0X10008

        /**
         * 补料站的类型定义
         */
        const val TYPE_REFILLING = 0X10009

        /**
         * 智能储料罐
         */
        const val TYPE_SMART_TANK = 0x10008 + 0x0002

        /**
         * 未知/错误（无数据）
         */
        const val STATUS_NONE = 0

        /**
         * 正常（可用）
         */
        const val STATUS_OK = 1

        /**
         * 锁定（不可用）
         */
        const val STATUS_LOCK = 2
    }


    /**
     * 此设备是否有新数据
     */
    var hasNew: Boolean = false

    /**
     * 此设备是否在线
     */
    var online: Boolean = false

    /**
     * 设备ID
     */
    var id: ByteArray = ByteArray(12)

    /**
     * id字符串
     */
    val idString: String
        get() = HexString.valueOf(id, "")

    var name: String = ""
    var summary: String = ""

    /**
     * The map reference is fixed, but its entries are mutable and are serialized with the rest of
     * the record.
     */
    val description: HashMap<String, String> = HashMap()

    /**
     * Gson maps this field to the JSON key update_at instead of updateAt.
     */
    @SerializedName("update_at")
    var updateAt: Long = 0L

    /**
     * 设备类型
     */
    var type: Int = 0

    /**
     * 状态
     */
    var status: Int = 0

    /**
     * 设备地址段
     */
    var address: ByteArray = ByteArray(4)

    var sn: String = ""

    /**
     * 这个数据不做持久化
     */
    @Transient
    var tags: HashMap<String, Any> = HashMap()
}
