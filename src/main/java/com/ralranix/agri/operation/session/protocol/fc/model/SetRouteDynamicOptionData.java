/*
 * Describes one route option over an index range and packs it into 12 bytes. The layout is four
 * one-byte values, a signed 16-bit Param1, two skipped bytes and a signed 32-bit Param2. Three
 * constructors take four, five or six values, and any parameter a shorter one omits stays at zero.
 * Public fields, getters and chaining setters all reach the same state, which getBuffer reads when
 * called.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRouteDynamicOptionData implements BufferSerializable {
    public int SetType;
    public int StartIndex;
    public int EndIndex;
    public int Param0;
    public int Param1;
    public int Param2;

    public SetRouteDynamicOptionData(int setType, int startIndex, int endIndex, int param0, int param1, int param2) {
        SetType = setType;
        StartIndex = startIndex;
        EndIndex = endIndex;
        Param0 = param0;
        Param1 = param1;
        Param2 = param2;
    }

    /**
     * Param1 and Param2 stay 0 with this form, so getBuffer writes zeros at offsets 4-5 and 8-11.
     */
    public SetRouteDynamicOptionData(int setType, int startIndex, int endIndex, int param0) {
        SetType = setType;
        StartIndex = startIndex;
        EndIndex = endIndex;
        Param0 = param0;
    }

    /**
     * Only Param2 is left at 0 here, giving zeros at offsets 8-11.
     */
    public SetRouteDynamicOptionData(int setType, int startIndex, int endIndex, int param0, int param1) {
        SetType = setType;
        StartIndex = startIndex;
        EndIndex = endIndex;
        Param0 = param0;
        Param1 = param1;
    }

    public int getSetType() {
        return SetType;
    }

    public SetRouteDynamicOptionData setSetType(int setType) {
        SetType = setType;
        return this;
    }

    public int getStartIndex() {
        return StartIndex;
    }

    public SetRouteDynamicOptionData setStartIndex(int startIndex) {
        StartIndex = startIndex;
        return this;
    }

    public int getEndIndex() {
        return EndIndex;
    }

    public SetRouteDynamicOptionData setEndIndex(int endIndex) {
        EndIndex = endIndex;
        return this;
    }

    public int getParam0() {
        return Param0;
    }

    public SetRouteDynamicOptionData setParam0(int param0) {
        Param0 = param0;
        return this;
    }

    public int getParam1() {
        return Param1;
    }

    public SetRouteDynamicOptionData setParam1(int param1) {
        Param1 = param1;
        return this;
    }

    public int getParam2() {
        return Param2;
    }

    public SetRouteDynamicOptionData setParam2(int param2) {
        Param2 = param2;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(12);
        // Offsets are SetType 0, StartIndex 1, EndIndex 2 and Param0 3, one unsigned byte each, so
        // indexes above 255 do not fit.
        converter.putU8(SetType);
        converter.putU8(StartIndex);
        converter.putU8(EndIndex);
        converter.putU8(Param0);
        converter.putS16(Param1);
        // two bytes left empty before Param2
        converter.offset(2);
        // Param2 lands at offsets 8-11, bringing the total to exactly the 12 bytes allocated; for
        // example Param1 = -1 fills bytes 4-5 and Param2 = 100000 fills bytes 8-11.
        converter.putS32(Param2);
        return converter.buffer();
    }
}
