/*
 * Integer command codes for emulator reset, save and position setting.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface EmuConstant {
    int COMMAND_RESET = 0x0000F001;
    int COMMAND_SAVE = 0x0000F002;
    int COMMAND_SET_POSITION = 0x00003001;
}
