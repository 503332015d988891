/*
 * Sends a fixed four-byte radar query and decodes the reply. A four-byte header gives a command
 * echo and result code, followed by four speed, four angle and four distance readings. setBuffer
 * parses in two stages, so a reply of 4 to 19 bytes updates only cmd and result.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class FCRadarData implements BufferSerializable, BufferDeserializable {

    public int cmd;
    public int result;

    /**
     * The three arrays are allocated once and overwritten in place, so a caller holding a
     * reference sees the next parse; a short reply leaves their previous values.
     */
    public int[] speed = new int[4];

    public int[] angle = new int[4];

    public int[] distance = new int[4];

    /**
     * 0    成功
     * 1    失败
     */
    public static final int OK = 0;
    public static final int FAIL = 1;

    @Override
    public byte[] getBuffer() {
        return new byte[]{0x01, 0, 0, 0};
    }

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        // The 4-byte header is read first; the readings need 4 + 4 + 4 + 8 = 20 bytes in all.
        if (bytes.length < 4) {
            return;
        }

        BufferConverter conv = new BufferConverter(bytes);
        this.cmd = conv.getU8();
        this.result = conv.getU8();
        // Skips header offsets 2-3 so the speed readings start at offset 4.
        conv.offset(2);

        if (bytes.length < 20) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            this.speed[i] = conv.getU8();
        }

        for (int i = 0; i < 4; i++) {
            this.angle[i] = conv.getU8();
        }

        for (int i = 0; i < 4; i++) {
            this.distance[i] = conv.getU16();
        }

    }

    @Override
    public String toString() {
        return "Radar {" +
                "cmd=" + cmd +
                ", result=" + result +
                ", speed=" + Arrays.toString(speed) +
                ", angle=" + Arrays.toString(angle) +
                ", distance=" + Arrays.toString(distance) +
                '}';
    }
}
