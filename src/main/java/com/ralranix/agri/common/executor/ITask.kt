/*
 * Exposes a task only through a proxy that starts and stops it.
 */
package com.ralranix.agri.common.executor

interface ITask {
    val proxy: ITaskProxy
}
