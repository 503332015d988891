package com.ralranix.agri.operation.session.link

/** Switches for the links' logging, shared by every link and session. */
object LinkGlobalSetting {
    /** Stack traces and debug lines of the links. */
    @JvmField
    var DEBUG = false

    /** Hex dumps of the bytes sent and received. */
    @JvmField
    var LOG_DATA = false

    /** The statistics line after each receive. */
    @JvmField
    var LOG_STATISTICS = false
}
