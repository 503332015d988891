/*
 * Mutable holder for one data pack. Its strings and list start empty, its numbers start at zero,
 * and code starts at -1 until it is filled in.
 */
package com.ralranix.geomatics.survey.component.more.camera.upgrade

import java.util.Collections

class DataPack {

        var number = 0
        var type = 0
        var fileName: String = ""
        var fileNameArray: List<FileNameArrayBean> = Collections.emptyList()
        var md5: String = ""
        var total: Long = 0
        var payload: String = ""
        var code: Int = -1
        var msg: String = ""
        var fileTotal = 0
        var fileNumber = 0
}
