/*
 * IOException for link failures that carries an errorCode, with named codes in the companion.
 * Codes 1001 to 1005 cover flight control configuration and XLink start, 3001 covers module
 * power-off, 4001 to 4008 cover opening serial and accessory links, and 5001 covers XLink network
 * mode. Unlike ErrorException, the constructors that take a message or cause put errorCode last.
 */
package com.ralranix.agri.operation.session.exception

import java.io.IOException

class LinkIOException : IOException {
    /**
     * With only a code, the message reads "error_code=N", for example "error_code=4007".
     */
    constructor(errorCode: Int) : super("error_code=$errorCode") {
        this.errorCode = errorCode
    }

    //遥控器错误
    companion object {
        //模块断电失败
        const val ERROR_MODULE_POWER_OFF_FAILED: Int = 3001

        //进入配置模式失败
        const val ERROR_ENTER_CONFIG_MODE_FAILED: Int = 4003

        //退出配置模式异常
        const val ERROR_EXIT_CONFIG_MODE_FAILED: Int = 4003

        //读取遥控器版本号超时
        const val ERROR_READ_VERSION_TIMEOUT: Int = 4003

        //读取遥控器配置文件超时
        const val ERROR_READ_CONFIG_TIMEOUT: Int = 4003

        //写入遥控器配置文件超时
        const val ERROR_WRITE_CONFIG_TIMEOUT: Int = 4003

        //重复打开
        const val ERROR_ALREADY_OPENED: Int = 4001

        //当前通信设备不是硬件串口
        const val ERROR_SERIAL_PORT_NOT_SUPPORT: Int = 4002

        //串口打开失败
        const val ERROR_SERIAL_PORT_OPEN_FAILED: Int = 4003

        //没有配件
        const val ERROR_NO_ACCESSORY: Int = 4004

        //没有配件操作权限
        const val ERROR_ACCESSORY_NO_PERMISSION: Int = 4005

        //打开配件通信失败
        const val ERROR_OPEN_ACCESSORY_FAILT: Int = 4006

        //链路未打开
        const val ERROR_LINK_IS_CLOSED: Int = 4007

        //配件已经被打开
        const val ERROR_ACCESSORY_IS_OPENED: Int = 4008


        /**
         * 读取飞控配置文件解析错误
         */
        const val ERR_READ_PROFILE_FAIL: Int = 1001

        /**
         * 进入飞控配置模式失败
         */
        const val ERR_ENTER_CONFIG_FAIL: Int = 1002

        /**
         * 写入飞控配置失败
         */
        const val ERR_WRITE_CONFIG_FAIL: Int = 1003

        /**
         * 退出飞控配置模式失败
         */
        const val ERR_EXIT_CONFIG_FAIL: Int = 1004

        /**
         * XLink未启动
         */
        const val ERR_XLINK_DID_NOT_START: Int = 1005

        /**
         * 设置XLink网络模式失败
         */
        const val ERR_XLINK_NET_MODE_FAIL: Int = 5001
    }

    val errorCode: Int

    /**
     * Arguments come in the order message and then code, the reverse of ErrorException.
     */
    constructor(message: String, errorCode: Int) : super(message) {

        this.errorCode = errorCode
    }

    constructor(message: String, cause: Throwable, errorCode: Int) : super(message, cause) {
        this.errorCode = errorCode
    }

    constructor(cause: Throwable, errorCode: Int) : super(cause) {
        this.errorCode = errorCode
    }

    /**
     * For example, new LinkIOException(4007) prints "LinkIOException(message=error_code=4007,
     * errorCode=4007)".
     */
    override fun toString(): String {
        return "LinkIOException(message=$message, errorCode=$errorCode)"
    }

}
