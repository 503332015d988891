/*
 * Shared base for every frame type in this protocol. It holds the leading prefix byte and
 * constants for frame start bytes, data types, port routes and source or target bit flags. hwPort
 * combines a source flag and a target flag into the single hwPort byte that XLinkHSMessagePack
 * sends.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack

abstract class XLinkHSPack : IPack {

    /**
     * 起始值类型
     */
    var prefix = 0

    companion object {
        /**
         * 默认数传透传数据类型
         */
        const val DATA_TYPE_MOBILE = 0

        /**
         * rtcm数据类型
         */
        const val DATA_TYPE_RTCM = 1

        /**
         * 对讲机接口
         */
        const val DATA_TYPE_INTERPHONE = 2

        /**
         * 全0消息类型
         */
        const val HW_ALL2ALL = 0

        /**
         * uart => uart
         */
        const val HW_UART2UART = 0x00000011

        /**
         * uart => lan
         */
        const val HW_LAN2UART = 0x00000012

        /**
         * lan => camera
         */
        const val HW_LAN2CAMERA = 0x00000022

        /**
         * remote
         */
        const val LOCAL_PORT_REMOTE = 0

        /**
         * mcu
         */
        const val LOCAL_PORT_MCU_TO_APP = 1

        /**
         * app
         */
        const val LOCAL_PORT_APP_TO_MCU = 2

        /**
         * remote wifi
         */
        const val LOCAL_PORT_REMOTE_WIFI = 3

        /**
         * 正常包
         */
        const val PACKET_TYPE_NORMAL = 0

        /**
         * 升级
         */
        const val PACKET_TYPE_UPGRADE = 1

        /**
         * 设置
         */
        const val PACKET_TYPE_SETTING = 2

        /**
         * 相机命令
         */
        const val CAMERA_CMD = 0xE00E


        /**
         * 消息包
         */
        const val SYM_MESSAGE = 0x80

        /**
         * 写端口
         */
        const val SYM_WRITE = 0x81

        /**
         * 读端口
         */
        const val SYM_READ = 0x82

        /**
         * 扩展命令
         */
        const val EXT_CMD = 0x83


        /**
         * uart
         */
        const val FROM_UART = 1

        /**
         * lan
         */
        const val FROM_LAN = 2

        /**
         * usb aoa
         */
        const val FROM_USB_AOA = 4

        /**
         * usb cdc
         */
        const val FROM_USB_CDC = 8

        /**
         * 4g
         */
        const val FROM_4G = 0x10

        /**
         * all form
         */
        const val FROM_ALL = 31

        /**
         * Target flags reuse the source bit values, so TO_ALL 31, like FROM_ALL, equals the OR of
         * all five flags 1|2|4|8|0x10.
         */
        const val TO_UART = 1

        const val TO_LAN = 2

        const val TO_USB_AOA = 4

        const val TO_USB_CDC = 8

        const val TO_4G = 0x10

        const val TO_ALL = 31

        /**
         * from fills the low byte, and to is shifted into bits 4-7 with only its low four bits
         * kept; hwPort(FROM_LAN, TO_UART) = 0x02 | 0x10 = 0x12, the value of HW_LAN2UART.
         */
        fun hwPort(from: Int, to: Int): Int {
            return from.and(0xFF).or(to.shl(4).and(0xF0))
        }
    }
}
