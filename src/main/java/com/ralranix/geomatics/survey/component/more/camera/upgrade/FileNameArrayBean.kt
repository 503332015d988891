/*
 * A one-field holder, so each list entry maps to a single name.
 */
package com.ralranix.geomatics.survey.component.more.camera.upgrade

/**
 * One entry of a DataPack's fileNameArray: the name of a file the camera is asked to send again.
 */
class FileNameArrayBean {
    var fileName: String = ""
}
