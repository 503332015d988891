/*
 * Encodes one disabled-spray segment as an index, a target index and two end points A and B in
 * degrees of latitude and longitude. Values come from the full constructor or from the chained
 * setters. getBuffer packs them into a fixed 20-byte layout.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayDisableSegmentData implements BufferSerializable {

    private int index;
    private int targetIndex;
    private double latA;
    private double lngA;
    private double latB;
    private double lngB;

    public SetSprayDisableSegmentData(int index, int targetIndex, double latA, double lngA, double latB, double lngB) {
        this.index = index;
        this.targetIndex = targetIndex;
        this.latA = latA;
        this.lngA = lngA;
        this.latB = latB;
        this.lngB = lngB;
    }

    /**
     * Leaves every field at Java's default of zero until the chained setters fill them.
     */
    public SetSprayDisableSegmentData() {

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
        // The 20 bytes hold the index, the target index, two skipped padding bytes, then four
        // signed 32-bit coordinates in the order A latitude, A longitude, B latitude, B longitude.
        BufferConverter converter = new BufferConverter(1 + 3 + 4 * 4);
        converter.putU8(index);
        converter.putU8(targetIndex);
        converter.offset(2);
        // Degrees are multiplied by 10^7 and cast to int, which truncates toward zero. For
        // example, 22.5 becomes 225000000 and -113.25 becomes -1132500000. Even ±180 degrees
        // scales to ±1800000000, which still fits in an int.
        double scale = 1e7;
        converter.putS32((int) (latA * scale));
        converter.putS32((int) (lngA * scale));
        converter.putS32((int) (latB * scale));
        converter.putS32((int) (lngB * scale));
        return converter.buffer();
    }
}
