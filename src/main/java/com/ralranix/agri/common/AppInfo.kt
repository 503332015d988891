/*
 * Mutable holder for build and version metadata, with empty defaults.
 */
package com.ralranix.agri.common

class AppInfo {
    var build = 0
    var buildTimes = 0L
    var versionCode = 0
    var version = ""
    var buildDate = ""
    var buildStage = ""
}
