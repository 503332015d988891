/*
 * Minimal start and stop control over a task, as ProgressTask supplies through its proxy.
 */
package com.ralranix.agri.common.executor

interface ITaskProxy {
    fun start()
    fun stop()
}
