/*
 * Builds a fixed 4-byte payload that carries an indicator color and a searchlight brightness, set
 * either through the constructor or through the chainable setters.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayConfigData implements BufferSerializable {

    public int Color;
    public int SearchLightBrightness;

    public SetSprayConfigData() {

    }

    public SetSprayConfigData(int Color, int SearchLightBrightness) {
        this.Color = Color;
        this.SearchLightBrightness = SearchLightBrightness;
    }

    public SetSprayConfigData setColor(int color) {
        this.Color = color;
        return this;
    }

    public SetSprayConfigData setSearchLightBrightness(int searchLightBrightness) {
        this.SearchLightBrightness = searchLightBrightness;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Only the first two positions are written, color first and then brightness, one putU8
        // each; the other two of the four bytes are left as the converter allocated them.
        int bufferSize = 4;
        BufferConverter converter = new BufferConverter(bufferSize);

        converter.putU8(Color);
        converter.putU8(SearchLightBrightness);

        return converter.buffer();
    }
}
