/*
 * Builds an emulator command message from a command number and optional parameter bytes, set
 * through the constructor or chainable setters and encoded by getBuffer with the command written
 * first.
 */
package com.ralranix.agri.operation.session.protocol.emu.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * 用于模拟器配置的消息体
 */
public class Emulator implements BufferSerializable
{
    private int command;
    private byte[] params;

    public Emulator(int command, byte[] params)
    {
        this.command = command;
        this.params = params;
    }

    public Emulator command(int command)
    {
        this.command = command;
        return this;
    }

    public Emulator params(byte[] params)
    {
        this.params = params;
        return this;
    }

    @Override
    public byte[] getBuffer()
    {
        int paramsLen = 0;
        if(params != null && params.length >0)
            paramsLen = params.length;

        // Four header bytes plus the parameters: three parameter bytes give a seven-byte buffer,
        // and null or empty params give four.
        BufferConverter bc = new BufferConverter(4 + paramsLen);
        bc.putU16(command);
        bc.offset(2);

        if(paramsLen > 0)
            bc.putBytes(params);

        return bc.buffer();
    }
}
