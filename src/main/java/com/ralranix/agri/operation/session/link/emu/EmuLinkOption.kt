package com.ralranix.agri.operation.session.link.emu

/**
 * Holds the local and remote endpoints for EmuLink, with chainable setters; EmuLink opens only
 * when isInited finds both set.
 */
class EmuLinkOption {

    var local: EmuEndPoint? = null
    var remote: EmuEndPoint? = null


    fun isInited(): Boolean {
        return local != null && remote != null
    }

    fun setLocal(local: EmuEndPoint): EmuLinkOption {
        this.local = local
        return this
    }

    fun setRemote(remote: EmuEndPoint): EmuLinkOption {
        this.remote = remote
        return this
    }

}
