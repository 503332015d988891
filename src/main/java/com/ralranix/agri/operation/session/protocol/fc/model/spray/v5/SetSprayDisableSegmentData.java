/*
 * Builds a 20-byte payload that describes one segment between coordinate points A and B,
 * identified by an index and a target index. The values come from the constructor or from the
 * chainable setters and are encoded only when getBuffer runs.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayDisableSegmentData implements BufferSerializable {

    private int index;
    private int targetIndex;

    private double latA;
    private double lngA;

    private double latB;
    private double lngB;

    public SetSprayDisableSegmentData() {

    }

    public SetSprayDisableSegmentData(int index, int targetIndex, double latA, double lngA, double latB, double lngB) {
        this.index = index;
        this.targetIndex = targetIndex;

        this.latA = latA;
        this.lngA = lngA;

        this.latB = latB;
        this.lngB = lngB;
    }

    public SetSprayDisableSegmentData setIndex(int index) {
        this.index = index;
        return this;
    }

    public SetSprayDisableSegmentData setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
        return this;
    }


    public SetSprayDisableSegmentData setLatA(double latA) {
        this.latA = latA;
        return this;
    }

    public SetSprayDisableSegmentData setLngA(double lngA) {
        this.lngA = lngA;
        return this;
    }

    public SetSprayDisableSegmentData setLatB(double latB) {
        this.latB = latB;
        return this;
    }

    public SetSprayDisableSegmentData setLngB(double lngB) {
        this.lngB = lngB;
        return this;
    }


    @Override
    public byte[] getBuffer() {

        // The 20 bytes hold two U8 indexes, two skipped positions, and four S32 coordinates in the
        // order latA, lngA, latB, lngB.
        int bufferSize = 20;
        BufferConverter converter = new BufferConverter(bufferSize);

        converter.putU8(index);
        converter.putU8(targetIndex);

        converter.offset(2);

        // Degrees are scaled by 1E7 and cast, and the cast truncates toward zero, so 30.1234567
        // becomes about 301234567. A product that lands just below a whole number can end up one
        // unit low. A magnitude above 214.7483647 degrees saturates at the int limit.
        converter.putS32((int) (latA * 1E7));
        converter.putS32((int) (lngA * 1E7));

        converter.putS32((int) (latB * 1E7));
        converter.putS32((int) (lngB * 1E7));

        return converter.buffer();
    }
}
