/*
 * Holds the mutable state of one RTK base station: its identity, connection flags and four data
 * sections (status, device info, station configuration and RTK configuration). Each section
 * extends UpdatableData, so each carries its own updateAt stamp and reset() sets it back to zero.
 * Link health is a saturating counter: linkOk and linkFail move linkCount within 0 to 20, and
 * online is recomputed from it on every call. The companion object supplies the status code values
 * that statusCode is meant to be compared against.
 */
package com.ralranix.agri.rtkbasesetting.model

class RtkBaseData {
    var deviceDescription: DeviceDescription? = null
    var stationName: String? = null
    var stationId: Int = 0
    var status:Status = Status()
    var info: Info = Info()
    var stationConfig = StationConfig()
    var rtkConfig = RTKConfig()
    var connectTimeout: Int= 0
    var connected:Boolean = false
    var statusCode:Int = 0

    var online: Boolean = false
    var linkCount: Int = 0

    /**
     * Adds 5 and clamps to 0..20, so a count that was not negative ends at 5 or more and online
     * turns true; for example, 18 becomes 20, not 23.
     */
    fun linkOk(){
        linkCount = Math.max(Math.min(linkCount+5,20),0)
        if (linkCount >0){
            online = true
        }else{
            online = false
        }
    }

    /**
     * Subtracts only 2, floored at 0, so one success outweighs two failures; from a full 20 it
     * takes ten failures in a row to reach 0 and go offline, and 5 drops to 3, then 1, then 0.
     */
    fun linkFail(){
        linkCount = Math.max(Math.min(linkCount-2,20),0)
        if (linkCount >0){
            online = true
        }else{
            online = false
        }
    }

    companion object{
        /**
         * The first code is a val and the rest have private setters, so callers can read every
         * code but cannot reassign any of them.
         */
        val STATUS_CODE_NOT_NO_RESPONSE = 0
        var STATUS_CODE_OK= 200
            private set
        var STATUS_CODE_NOT_FOUND= 404
            private set
        var STATUS_CODE_OUT_OF_REACH= 800
            private set
        var STATUS_CODE_OFFLINE= 801
            private set
        var STATUS_CODE_RTCM_ABNORMAL= 802
            private set
    }

    abstract class UpdatableData{
        var updateAt = 0L
        /**
         * Sets updateAt back to 0, the same value a fresh section starts with.
         */
        fun reset(){
            updateAt = 0L
        }
    }

    class StationConfig: UpdatableData(){
        var stationName:String? = null // 站名
        var stationId = 0 // 站ID
        var workMode = 0 // 工作模式
        var modulePort = 0// RTCM_1005_1006:0 RTCM_MSM:1
        var rtcmTxPort = 0 // RTCM发送：RF:1, BT:2
        var rtcmRxPort = 0 // RTCM接收（内置）：NRF:1, 4G:2,
        var radioChannel = 0 // 内部电台频道

        /**
         * Tests the RF bit (1) of modulePort, not rtcmTxPort; modulePort 1 or 3 gives true, 0 or 2
         * gives false.
         */
        fun isRadioBroadcast():Boolean{
            return (modulePort and RF) == RF
        }

        /**
         * Tests the BT bit (2) of rtcmTxPort; values 2 or 3 give true, 1 gives false.
         */
        fun isBluetoothBroadcast():Boolean{
            return (rtcmTxPort and BT) == BT
        }

        companion object{
            /**
             * Each flag is a separate bit (1, 2, 4), so the flags can be combined with OR and
             * tested with AND.
             */
            const val RF = 1 // 电台广播
            const val BT = 2 // 蓝牙广播
            const val SIM = 4 // 4G网络
        }
    }
    class RTKConfig:UpdatableData(){
        var positionMode:Int = 0 // 定位系统
        var requestType:Int = 0 // 请求类型
        var remoteStationId:Int = 0 // 参考站ID
        var longitude:Double = 0.0
        var latitude:Double = 0.0
        var altitude:Double = 0.0
    }

    class Info: UpdatableData(){
        var updated = false
        var deviceModel = 0
        var deviceId: ByteArray? = null

        var hardwareVersion = 0L
        var firmwareVersion = 0L
        var bootloaderVersion = 0L
        var gpsVersion:ByteArray? = null
        var rfVersion = 0L
        var _4GVersion = 0L
        var sn: ByteArray? = null
        var IMEI: ByteArray? = null
        var IMEI2: ByteArray? = null
        var IMEI3: ByteArray? = null
        var ICCID: ByteArray? = null
        var ICCID2: ByteArray? = null
        var ICCID3: ByteArray? = null
    }

    class Status: UpdatableData(){
        var workMode = 0 //int
        var systemStatus:Int = 0 //byte
        var batteryStatus:Int = 0  // 0: 未充电  1:充电
        var satellites:Int = 0
        var fixMode:Int = 0
        var source: Int = 0 // 0:基准站 1:RTK
        var collectType: Int = 0
        var gpsWeek: Int = 0
        var gpsITOW: Long = 0L

        var latitude:Double = 0.0
        var longitude:Double = 0.0
        var altitude:Double = 0.0
        var undulation:Double = 0.0
        var positionAccuracy: Double = 0.0
        var heightAccuracy: Double = 0.0
        var initStatus: Long = 0L
        var startWeek: Long = 0L
        var startITOW: Long = 0L
        var progress = 0

        var sourceType = 0 // 0: RTCM, 1: RTK
        var sourceStationId = 0
        var diffAge:Int = 0
        var nrfRtcmState:Int = 0 //bool
        var nrfRssi:Int = 0

        var simRtcmState: Int = 0 // bool
        var simRssi: Int = 0
        var simState = 0 // 0:脱机 1:在线

        var batteryCurrent:Int = 0 // 电池电流-A
        var batteryVoltage:Int = 0// 电池电压-V
        /**
         * Index 0 holds cell 1 and index 11 holds cell 12.
         */
        var batteryCellVoltages =  IntArray(12) //1~12
        var batteryTemperature:Int = 0
        var btRtcmState = 0 // bool
        var startVoltage = 0
        var batteryType = 0 // 0:外接



        var oem6RtcmState: Int = 0 //bool
    }
}
