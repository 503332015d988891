/*
 * Decodes a color and search-light brightness reply by reading two unsigned bytes in that order,
 * matching the first two bytes that SetSprayConfigData writes, with no length check.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayConfigResult implements BufferDeserializable {

    public int Color;
    public int SearchLightBrightness;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        Color = converter.getU8();
        SearchLightBrightness = converter.getU8();
    }
}
