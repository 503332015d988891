package com.ralranix.member.net.header

/**
 * 只传入拼接好的字符串
 */
class DeviceHeader(value: String) : StaticHeader("Device", value) {

    /**
     * 拼接传递数据
     * @param [deviceId] 设备ID
     * @param [appVersion] APP 版本号
     * @param [osVersion] 系统版本号
     */
    constructor(deviceId: String, appVersion: String, osVersion: String) : this("ID=${deviceId};APP=${appVersion};OS=${osVersion}")

}
