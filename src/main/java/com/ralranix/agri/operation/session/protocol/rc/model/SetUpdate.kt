/*
 * Holds the START and END status codes as constants; the class itself has no fields.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

internal class SetUpdate {

    class Param {

        companion object {

            const val START = 0x00
            const val END = 0x01

        }

    }

}
