/*
 * Extends the command-4 status decode: the base fields are read first, then two signed 16-bit
 * velocities are taken from just past the base frame.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The command-4 status of the A1 flight controller: the {@link FCDataResult} frame followed by the
 * horizontal velocity components xV and yV (S16 each, cm/s) when the frame carries them.
 */
public class FCDataA1 extends FCDataResult {
    public int xV;
    public int yV;

    @Override
    public void setBuffer(byte[] data) {
        super.setBuffer(data);
        // A frame of at least SIZE bytes but fewer than SIZE + 4 updates only the base fields; xV
        // and yV keep their old values.
        if (data == null || data.length < SIZE + 4) return;
        BufferConverter bc = new BufferConverter(data);
        bc.offset(SIZE);
        xV = bc.getS16();
        yV = bc.getS16();
    }

    @Override
    public String toString() {
        return "FCDataA1{" + super.toString() + ", xV=" + xV + ", yV=" + yV + '}';
    }
}
