/*
 * Holds a firmware list reply: a status, a message and one Firmware entry per hardware module,
 * each with optional FirmwareInfo giving the file, its checksum, size and version.
 */
package com.ralranix.geomatics.cloud.model.firmware

class NewFirmwareBean {

    var status: Int = -1
    var message: String? = null
    var data: List<Firmware> = ArrayList()

    class Firmware {

        // Null when no file details are set, so check before use.
        var firmware_info: FirmwareInfo? = null
        var hardware: String = ""
        var hardware_rule: String = ""
        var module_name: String = ""
        var module_uuid: String = ""
        var mtkey: Int = -1

    }
    class FirmwareInfo {

        var estimated_time: Long = 0
        var refresh_method: Int = 0
        var cvs_code: Int = -1
        var file_link: String = ""
        var file_md5: String = ""
        var file_name: String = ""
        var file_size: String = ""
        var firmware_release_note: String = ""
        var firmware_uuid: String = ""
        var version_code: String = ""

    }
}
