package com.xa.kit.widget.xrtk

class RTKDevice() {
    /**
     * Four bytes in IPv4 order; the default is all zeros until filled.
     */
    var ip = ByteArray(4)           //device IP
    var deviceType = 0             //device type
    var name = ""       //device name
    var sn = ""                    //SN
    var workMode: Int = 0           //work mode
    var fixMode: Int = 0            //fix mode
    var collectType: Int = 0        //采集类型
    var stationId: Int = 0          //基站编号
    var battery: Int = 0           //battery level
    var latitude: Float = 0f
    var longitude: Float = 0f
    var altitude: Float = 0f
    var isOnLine: Boolean = false //device online

    /**
     * Uses contentToString so the IP prints its bytes rather than the array reference.
     */
    override fun toString(): String {
        return "RTKDevice(ip=${ip.contentToString()}, deviceType=$deviceType, name='$name', sn='$sn', workMode=$workMode, fixMode=$fixMode, collectType=$collectType, stationId=$stationId, battery=$battery, latitude=$latitude, longitude=$longitude, altitude=$altitude, isOnLine=$isOnLine)"
    }


}
