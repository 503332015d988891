/*
 * Immutable three-value payload: flags and source take one byte each and stationId an unsigned
 * 16-bit slot, filling exactly 4 bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRTKConfigData implements BufferSerializable {

    final private int mFlags;
    final private int mSource;
    final private int mStationId;

    public SetRTKConfigData(int flags, int source, int stationId) {
        mFlags = flags;
        mSource = source;
        mStationId = stationId;
    }

    @Override
    public byte[] getBuffer() {
        // Offsets are mFlags 0, mSource 1 and mStationId 2-3. Each put returns an object that
        // accepts the next put, and the chain ends with buffer().
        return new BufferConverter(4)
                .putU8(mFlags)
                .putU8(mSource)
                .putU16(mStationId)
                .buffer();
    }
}
