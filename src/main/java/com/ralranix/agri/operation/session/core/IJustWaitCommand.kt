/*
 * A command that also answers justWait, a boolean flag asked of it in addition to parsing results.
 */
package com.ralranix.agri.operation.session.core

interface IJustWaitCommand<RESULT> : ICommand<RESULT> {
    fun justWait(): Boolean
}
