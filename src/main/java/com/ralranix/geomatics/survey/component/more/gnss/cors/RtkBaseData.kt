/*
 * Holds a mutable snapshot of an RTK base station. Connection fields sit on the outer object,
 * beside four sections that each extend UpdatableData and carry their own updateAt timestamp.
 * Callers fill the fields directly. The only logic is the bit tests on the StationConfig port
 * masks and the status-code constants in the companion.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors

import com.ralranix.agri.rtkbasesetting.model.DeviceDescription

class RtkBaseData {
    var connectTimeout: Int = 0
    var deviceDescription: DeviceDescription? = null
    var connected: Boolean = false
    var stationName: String? = null
    var stationId: Int = 0
    /**
     * Starts at 0, the value of STATUS_CODE_NOT_NO_RESPONSE, until another code is assigned.
     */
    var statusCode: Int = 0
    /**
     * Each section is created eagerly, so these are never null and need no check. Replacing one
     * swaps the whole section, including its updateAt.
     */
    var status: Status = Status()
    var info: Info = Info()
    var stationConfig: StationConfig = StationConfig()
    var rtkConfig: RTKConfig = RTKConfig()

    abstract class UpdatableData {
        // Zero is the default and the value that reset() restores.
        var updateAt: Long = 0

        // Clears only updateAt. Every data field of the subclass keeps its last value, so earlier
        // readings stay readable after a reset.
        fun reset(): Unit = run { updateAt = 0 }
    }

    class Status : UpdatableData() {
        var initStatus: Long = 0
        var batteryType: Int = 0
        var batteryStatus: Int = 0
        var batteryVoltage: Int = 0
        var batteryCurrent: Int = 0
        var batteryTemperature: Int = 0
        /**
         * Allocated with 12 zeroed slots. Assigning a different array replaces that size.
         */
        var batteryCellVoltages: IntArray = IntArray(12)
        var fixMode: Int = 0
        var satellites: Int = 0
        var longitude: Double = 0.0
        var latitude: Double = 0.0
        var altitude: Double = 0.0
        var positionAccuracy: Double = 0.0
        var heightAccuracy: Double = 0.0
        var undulation: Double = 0.0
        var gpsITOW: Long = 0
        var gpsWeek: Int = 0
        var diffAge: Int = 0
        var sourceStationId: Int = 0
        var source: Int = 0
        var simState: Int = 0
        var simRssi: Int = 0
        var nrfRssi: Int = 0
        var systemStatus: Int = 0
        var nrfRtcmState: Int = 0
        var simRtcmState: Int = 0
        var btRtcmState: Int = 0
        var oem6RtcmState: Int = 0
        var collectType: Int = 0
        var progress: Int = 0
        var workMode: Int = 0
        var startITOW: Long = 0
        var startWeek: Long = 0
        var startVoltage: Int = 0
        var sourceType: Int = 0
    }

    class Info : UpdatableData() {
        var updated: Boolean = false
        var deviceId: ByteArray? = null
        var deviceModel: Int = 0
        var IMEI: ByteArray? = null
        var ICCID: ByteArray? = null
        var gpsVersion: ByteArray? = null
        var hardwareVersion: Long = 0
        var firmwareVersion: Long = 0
        var bootloaderVersion: Long = 0
        var rfVersion: Long = 0
        var _4GVersion: Long = 0
        var sn: ByteArray? = null
        var IMEI2: ByteArray? = null
        var IMEI3: ByteArray? = null
        var ICCID2: ByteArray? = null
        var ICCID3: ByteArray? = null
    }

    class StationConfig : UpdatableData() {
        var stationName: String? = null
        var stationId: Int = 0
        var workMode: Int = 0
        var modulePort: Int = 0
        var rtcmTxPort: Int = 0
        var rtcmRxPort: Int = 0
        var radioChannel: Int = 0

        /**
         * Tests the RF bit of modulePort. For modulePort 0x05, 0x05 and 0x01 gives 0x01, so the
         * result is true, and other set bits do not matter.
         */
        fun isRadioBroadcast(): Boolean {
            return (modulePort and RF) == RF
        }

        /**
         * Reads rtcmTxPort, not modulePort, and tests the BT bit. For rtcmTxPort 0x05, 0x05 and
         * 0x02 gives 0, so the result is false.
         */
        fun isBluetoothBroadcast(): Boolean {
            return (rtcmTxPort and BT) == BT
        }

        // Bit flags for the port fields
        companion object {
            /**
             * Each flag is a distinct single bit, so several can be combined with or in one port
             * field.
             */
            const val RF = 0x01
            const val BT = 0x02
            const val SIM = 0x04
        }
    }

    class RTKConfig : UpdatableData() {
        var positionMode: Int = 0
        var requestType: Int = 0
        var remoteStationId: Int = 0
        var longitude: Double = 0.0
        var latitude: Double = 0.0
        var altitude: Double = 0.0
    }

    companion object {
        val STATUS_CODE_NOT_NO_RESPONSE: Int = 0
        /**
         * These codes can be read anywhere but reassigned only from inside RtkBaseData, since
         * their setters are private. STATUS_CODE_NOT_NO_RESPONSE above is a val and cannot change.
         */
        var STATUS_CODE_OK: Int = 200
            private set
        var STATUS_CODE_NOT_FOUND: Int = 404
            private set
        var STATUS_CODE_OUT_OF_REACH: Int = 800
            private set
        var STATUS_CODE_OFFLINE: Int = 801
            private set
        var STATUS_CODE_RTCM_ABNORMAL: Int = 802
            private set
    }
}
