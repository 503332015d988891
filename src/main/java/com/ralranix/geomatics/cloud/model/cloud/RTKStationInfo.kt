/*
 * Carries a base station's reported status: position, satellite count, battery, error code, SIM
 * state and signal, name and observation type; station_id here is a Long.
 */
package com.ralranix.geomatics.cloud.model.cloud

class RTKStationInfo {
    //基站id
    var station_id: Long = 0
    //经度
    var longitude: Double = 0.0
    //纬度
    var latitude: Double = 0.0
    //海拔
    var altitude: Double = 0.0
    //卫星个数
    var satellite_number: Int = 0
    //电池电量
    var voltage: Int = 0
    //错误码
    var erro_code: Int = 0
    //sim卡状态
    var sim_state: Int = 0
    //sim卡信号
    var sim_rssi: Int = 0
    //基站名
    var name: String? = null
    //观察类型
    var coolect_type: Int = 0

    /**
     * Built by string concatenation; name is the only nullable field, and a null name prints as
     * the text null.
     */
    override fun toString(): String {
        return "{station_id=" + station_id + "cameraName=" + name + ", longitude=" + longitude + ", latitude=" + latitude+
                ", altitude=" + altitude+ ", satellite_number=" + satellite_number+ ", voltage=" + voltage+
                ", sim_state=" + sim_state + ", sim_rssi=" + sim_rssi +
                ", erro_code=" + erro_code + ", coolect_type=" + coolect_type +"}"
    }
}
