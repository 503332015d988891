package com.xa.kit.widget.xrtk

/**
 * Holds the latest state of one device. The sub-objects are vals, so their references never
 * change; updates overwrite their fields in place, and anyone holding a sub-object sees the new
 * values.
 */
class RTKStatus {
    companion object {
        /**
         * Device type codes, separate from the dev_model codes in DeviceInfo.
         */
        const val DEVICE_TYPE_XRTK = 1
        const val DEVICE_TYPE_ACS2 = 2
    }

    var deviceConnectStatus = 0
    val deviceInfo = DeviceInfo()
    val deviceStatus = DeviceStatus()
    val stationConfig = StationConfig()
    val rtkConfig = RTKConfig()
    val remoteStationInfo = RemoteStationInfo()
    val networkCardInfo = NetworkCardInfo()

    class DeviceInfo() {
        // Byte arrays start at fixed lengths, here 12 bytes, and are zero-filled until written.
        var SN: ByteArray = ByteArray(12)
        var reserve: ByteArray = ByteArray(6)
        var hardwareVersion: Long = 0 //硬件版本号
        var softWareVersion: Long = 0 //软件版本号
        var bootVersion: Long = 0 //boot版本号
        var NRFVersion: Long = 0 //nrf51820版本号
        var _4GVersion: Long = 0 //4g模块版本号
        var GPSVersion: ByteArray = ByteArray(15) //GPS固件版本号
        var dev_model: Int = 0 // 1: XRTK1 (Lora通信) ; 2: XRTK2-2G (2G CORS) ; 3: XRTK3 （Wifi/SMS通信）; 4: XRTK2-4G （4G CORS）; 5: 三合一基站（蓝牙通信、固定基站）; 6: 三合一基站-移动基站 （蓝牙通信、移动基站）
        var dev_id: ByteArray = ByteArray(12) //设备ID
        var IMEI: ByteArray = ByteArray(16) //4G模块IMEI号
        var ICCID: ByteArray = ByteArray(20) //4g卡卡号
        var IMEI2: ByteArray = ByteArray(16) //4G模块IMEI号2
        var IMEI3: ByteArray = ByteArray(16) //4G模块IMEI号3
        var ICCID2: ByteArray = ByteArray(20) //4g卡卡号2
        var ICCID3: ByteArray = ByteArray(20) //4g卡卡号3
        companion object {
            // These match the dev_model values listed above. Code 1 has no constant here.
            const val MODULE_XRTK2_2G = 2
            const val MODULE_XRTK3 = 3
            const val MODULE_XRTK2_4G = 4
            const val FIX_THREE_GATEWAYS = 5 //三合一基站
            const val MOVE_THREE_GATEWAYS = 6 //移动三合一基站
        }
    }

    class DeviceStatus() {
        var source: Int = 0                   //数据源 0：无RTCM输入  1：来自Nrf51820 2：来自4G模块 3：来自蓝牙
        var sourceStaId: Int = 0           //数据源基站ID
        var diff_Age: Int = 0                 //差分龄期 单位：秒
        var src_Station_id: Int = 0           //数据源基站ID
        var coolectType: Int = 0           // 0:none 1:人工输入高精度坐标 2：自测高精度，3：自测低精度，4：基站估算（输入低精度坐标），5：基站系数校准（自测，降采样处理）6: cors站接入量
        var altitude: Double = 0.0            //基站海拔 m
        var latitude: Double = 0.0            //基站纬度 m
        var longitude: Double = 0.0           //基站经度 m
        var undulation: Float = 0f              //大地水准面差值
        var hgtDev: Float = 0f                  // 高程标准差 单位 MM
        var posDev: Float = 0f                  //平面位置标准差 单位 MM
        var hgtAccuracy: Float = 0f
        var posAccuracy: Float = 0f
        var workMode: Int = 0                 //基站模式  1：固定基站；2：移动基站；
        var fix_mode: Int = 0                 //固定解  0:NONE 1：SINGLE 2：FLOAT 3: RTK 4: FIX
        var vol: IntArray = IntArray(12)      //卫星RTK信噪比  单位：dB 最大保存12颗
        var voltage: Int = 0                  //电池电压（4V供电） 单位：MV
        var current: Int = 0                  //充电电流（太阳能充电）单位：MA
        var temp: Int = 0                     //主板温度
        var NRF_Rssi: Int = 0                 //NRF接受信号强度
        var SIM_Rssi: Int = 0                 //SIM接受信号强度   (共用 0-44)
        var SIM_State: Int = 0
        var NRF_RTCM_State: Int = 0           //NRF差分电文状态   0:发送正常 1：3次无回复 2：电文不完整 3：ID无效
        var BT_RTCM_State: Int = 0            //BT差分电文状态    0:发送正常 1：3次无回复 2：电文不完整 3：ID无效
        var SIM_RTCM_State: Int = 0           //SIM差分电文状态   0:正常 1：发送错误 2：下载错误 3：ID无效
        var OEM6_RTCM_State: Int = 0          //OEM6差分电文状态
        var MCU_State: Int = 0                //系统当前状态      0:系统初始化 1：软件配置中 2：模块初始化中 3：差分站初始化中 4：差分站RTCM输入中
        var status: Int = 0                   //当前状态信息      0:Ok   404：写FLASH失败
        var statusCode: Int = 0               //当前状态码        200：Ok
        var progress: Int = 0                 //初始化进度
        /**
         * The boundary in the note is 23.8 volts, while voltage below is in millivolts. Compare
         * against 23800 if reading that field.
         */
        var bat_Type: Int = 0                 // 0：816 电池，按照表计算电量，1：PD，当前电压小于23.8V的时候，按照电压计算电量，SOC大于23.8的时候，按照表计算电量
        var satelliteNumber: Int = 0          //当前参与解算卫星数
        var secFix_mode: Short = 0            // 主差分源
        var broadcastStatus: Short = 0     //当前播报状态
        var snr_1: Short = 0
        var ITOW: Long = 0
        var week: Int = 0
        /**
         * 65536 is 0x10000, the first value above the 16-bit range.
         */
        var module_Init_State: Long = 0       // 模块初始化状态，如果为65536则表示初始化失败
        var start_ITOW: Long = 0
        var start_Week: Long = 0
        var start_Voltage : Int = 0           //开始自测的电压

        /**
         * The codes match the SOURCE_* constants in the companion object.
         */
        var sourceType: Int = 0               //数据源 0：无RTCM输入  1：串口1（nrf51820） 2：串口2（4g模块） 3：串口3（蓝牙）
        companion object {
            // Fix mode
            const val FIX_MODE_NONE = 0
            const val FIX_MODE_SINGLE = 1
            const val FIX_MODE_FLOAT = 2
            const val FIX_MODE_RTK = 3
            const val FIX_MODE_FIX = 4

            // sourceType
            const val SOURCE_NONE = 0
            const val SOURCE_NRF = 1
            const val SOURCE_SIM = 2
            const val SOURCE_BT = 3

            /**
             * Zero is also the default of statusCode, so an object that has not been filled reads
             * as this code.
             */
            const val STATUS_CODE_NOT_NO_RESPONSE = 0

            const val STATUS_CODE_OK = 200

            const val STATUS_CODE_NOT_FOUND = 404

            const val STATUS_CODE_OFFLINE = 801
            const val STATUS_CODE_OUT_OF_REACH = 800
            const val STATUS_CODE_RTCM_ABNORMAL = 802

            const val STATUS_CODE_STATION_BEEN_MOVED = 805

            const val STATUS_CODE_LOW_POWER = 804

            const val  SMART_TYPE=16 //智能模块
            const val  SOLAR_TYPE=18 //自带太阳能版本

            /**
             * Known codes map to their names. Anything else is shown in hex, e.g. 10 gives
             * "Unknown(0xa)". A negative value prints as its 32-bit two's complement, e.g. -1
             * gives "Unknown(0xffffffff)".
             */
            fun fixModeToString(fixMode: Int): String {
                return when (fixMode) {
                    FIX_MODE_NONE -> "NONE"
                    FIX_MODE_SINGLE -> "SINGLE"
                    FIX_MODE_FLOAT -> "FLOAT"
                    FIX_MODE_RTK -> "RTK"
                    FIX_MODE_FIX -> "FIX"
                    else -> "Unknown(0x${Integer.toHexString(fixMode)})"
                }
            }
        }
    }

    class StationConfig {
        var station_Name: ByteArray = ByteArray(48)
        /**
         * Worked example: the prefix "AB" (0x41, 0x42) with number 1 packs to 0x41420001.
         */
        var station_id: Int = 0                   //本机ID 4字节：高16位存前2字节ASCII,低16位存后两个数字ID
        var workMode: Int = 0                     //基站模式
        var module_Port: Int = 0                  //蓝牙模块波特率
        var rtcm_Tx_Port: Int = 0                 //RTCM发送口波特率
        var rtcm_Rx_Port: Int = 0                 //RTCM接收口波特率
        var NRF_Channel: Int = 0                  //NRF无线模块信道
        companion object {
            const val FIXED_STATION = 1
            const val MOBILE_STATION = 2

            /**
             * These codes are distinct bits (1, 2, 4), unlike the sequential SOURCE_* codes in
             * DeviceStatus, so the two sets cannot be swapped.
             */
            const val NRF = 1
            const val BT = 2
            const val SIM = 4

            /**
             * 3 equals NRF|BT in the bit codes above, so do not test this value as a bit mask.
             */
            const val ROVER = 3
        }
    }
    class RTKConfig {
        var req_type: Int = 0 //请求类型 0：辅助定位；  1：精准定位
        var remote_station_id: Int = 0
        var altitude: Double = 0.0
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var pos_mode: Int = 0
        companion object {
            /**
             * Several groups here share values: FIX_SOURCE and HIGH_ACCURACY are both 1, and
             * MANUAL_INPUT and MOVE_SOURCE are both 2. The field being read decides which meaning
             * applies. A when over mixed groups matches only the first branch with that value.
             */
            const val FIX_SOURCE = 1
            const val HIGH_ACCURACY = 1
            const val MANUAL_INPUT = 2
            const val LOW_ACCURACY = 3
            const val QIANXUN_SOURCE = 4

            const val CORS_SOURCE = 8

            const val MOVE_SOURCE = 2

            const val TYPE_AUXILIARY = 0
            /**
             * TYPE_CORSE is 16, not 1, so it does not equal the "precise positioning" value of
             * req_type noted above.
             */
            const val TYPE_CORSE = 16

        }
    }
    class RemoteStationInfo() {
        var station_id: Int = 0
        var altitude: Double = 0.0
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var satelliteNumber: Int = 0
        var SIM_Rssi: Int = 0
        var SIM_State: Int = 0       // 信号强度 1-44
        var voltage: Int = 0
        // 信号类型 0:none 1:人工输入高精度坐标 2：自测高精度，3：自测低精度，4：基站估算（输入低精度坐标），5：基站系数校准（自测，降采样处理）6: cors站接入量
        var coolectType: Int = 0
        companion object {
            /**
             * Declared out of numeric order: 4 and 5 come after 6.
             */
            const val COOLECT_TYPE_NONE = 0
            const val COOLECT_TYPE_MANUAL_INPUT_HIGH = 1 //人工输入的
            const val COOLECT_TYPE_HIGH = 2 //自测高
            const val COOLECT_TYPE_LOW = 3  //自测低

            const val COOLECT_SELF_24HOURS = 6 //自测24检验
            const val COOLECT_TYPE_SUBMETER = 5 // 分米级
            const val COOLECT_TYPE_MANUAL_INPUT_LOW = 4 //估算的
        }
    }

    class NetworkCardInfo(){
        /**
         * Three slots mirror worked_nets[0..2] with identical layouts. Keep all three in step when
         * adding a field.
         */
        var mnc0  :Int = 0      // worked_nets[0].mnc
        var mcc0  :Int = 0      // worked_nets[0].mcc
        var mode0 :Short = 0    // worked_nets[0].mode
        var rssi0 :Short = 0    // worked_nets[0].rssi
        var reserved0 :Short = 0
        var net_status0 :Short = 0  // worked_nets[0].net_Status  //note 当前网络状态是 0 的时候 运营商发生变化 1 的时候 未变化

        var mnc1  :Int = 0      // worked_nets[1].mnc
        var mcc1  :Int = 0      // worked_nets[1].mcc
        var mode1 :Short = 0    // worked_nets[1].mode
        var rssi1 :Short = 0    // worked_nets[1].rssi
        var reserved1 :Short = 0
        var net_status1 :Short = 0

        var mnc2  :Int = 0      // worked_nets[2].mnc
        var mcc2  :Int = 0      // worked_nets[2].mcc
        var mode2 :Short = 0    // worked_nets[2].mode
        var rssi2 :Short = 0    // worked_nets[2].rssi
        var reserved2 :Short = 0
        var net_status2 :Short = 0
    }


}
