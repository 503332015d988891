/*
 * Declares the emulator request as an annotated method, module 30 and command 1, whose FCCommand
 * carries a Boolean result.
 */
package com.ralranix.agri.operation.session.protocol.emu

import com.ralranix.agri.operation.session.protocol.emu.model.Emulator
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module

interface EmuCommands {

    @Module(30)
    @CommandID(1)
    fun getEmulator(params: Emulator): FCCommand<Boolean>
}
