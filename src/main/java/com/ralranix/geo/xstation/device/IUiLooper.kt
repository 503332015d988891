package com.ralranix.geo.xstation.device

/**
 * Contract for a loop that is started and stopped.
 */
interface IUiLooper {
    fun start()
    fun stop()
}
