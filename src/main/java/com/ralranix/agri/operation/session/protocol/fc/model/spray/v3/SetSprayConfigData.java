/*
 * Encodes a color and a search-light brightness into a small payload. Both values can be changed
 * through chained setters before encoding.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayConfigData implements BufferSerializable {

    private int Color;
    private int SearchLightBrightness;

    public SetSprayConfigData(int color, int searchLightBrightness) {
        Color = color;
        SearchLightBrightness = searchLightBrightness;
    }

    public SetSprayConfigData setColor(int color) {
        Color = color;
        return this;
    }

    public SetSprayConfigData setSearchLightBrightness(int searchLightBrightness) {
        SearchLightBrightness = searchLightBrightness;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Four bytes are allocated, with the color in byte 0 and the brightness in byte 1; bytes
        // 2–3 are not written here. The v3 SprayConfigResult reads back only the first two bytes,
        // in the same order.
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(Color);
        converter.putU8(SearchLightBrightness);
        return converter.buffer();
    }
}
