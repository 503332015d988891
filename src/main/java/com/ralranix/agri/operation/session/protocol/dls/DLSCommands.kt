/*
 * Groups DLS command helpers in a companion object, called without an instance.
 */
package com.ralranix.agri.operation.session.protocol.dls

class DLSCommands {
    companion object {

        fun networkAndPairingCommand() {
        }
    }
}
