/*
 * Decodes a spray configuration reply. Color and searchlight brightness are always read. Four
 * factors, a default factor, four Time stamps and four expiration values are read only when the
 * payload length passes a range check.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayConfigResult implements BufferDeserializable {

    public int Color;
    public int SearchLightBrightness;

    public float[] Factor = new float[4];
    public float DefaultFactor;
    public Time[] Timestamps = new Time[4];
    public long[] ExpirationTime = new long[4];

    @Override
    public void setBuffer(byte[] data) {
        BufferConverter converter = new BufferConverter(data);

        Color = converter.getU8();
        SearchLightBrightness = converter.getU8();
        converter.offset(2);

        // The length check runs after the header reads. A payload of 4 bytes or fewer, or one
        // longer than 72, leaves Factor, DefaultFactor and ExpirationTime at zero and the
        // Timestamps entries null, or at whatever an earlier call stored.
        if (data.length <= 4 || data.length > 72) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            Factor[i] = converter.getFloat();
        }

        DefaultFactor = converter.getFloat();

        // Each Time gets exactly Time.sizeof() bytes, so the expiration values start right after
        // the fourth stamp.
        for (int i = 0; i < 4; i++) {
            Timestamps[i] = new Time();
            Timestamps[i].setBuffer(converter.getBytes(Time.sizeof()));
        }

        for (int i = 0; i < 4; i++) {
            ExpirationTime[i] = converter.getU32();
        }
    }

    @Override
    public String toString() {
        return "{" +
                "Color=" + Color +
                ", Light=" + SearchLightBrightness +
                ", Factor=" + Arrays.toString(Factor) +
                ", DefaultFactor=" + DefaultFactor +
                ", Timestamps=" + Arrays.toString(Timestamps) +
                ", ExpirationTime=" + Arrays.toString(ExpirationTime) +
                '}';
    }
}
