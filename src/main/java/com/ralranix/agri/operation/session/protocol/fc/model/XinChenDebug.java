/*
 * Groups a two-command debug exchange: GetData requests one page of a paged block, and SetData
 * writes a float value at an index. Each Param puts its command number (1 or 2) as the first byte,
 * and each Result reads that command byte back first, so a reply can be matched to its request. OK
 * and FAIL name the two result codes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public final class XinChenDebug {
    public static class GetData {
        private static final int CMD = 1;

        public static class Param implements BufferSerializable {
            int page;

            public Param(int page) {
                this.page = page;
            }

            @Override
            public byte[] getBuffer() {
                BufferConverter converter = new BufferConverter(2);

                converter.putU8(CMD);
                converter.putU8(page);

                return converter.buffer();
            }
        }

        public static class Result implements BufferDeserializable {
            public final static int OK = 1;
            public final static int FAIL = 0;
            public int cmd;
            public int currPage;
            public int totalPage;
            public int size;
            public byte[] data;

            @Override
            public void setBuffer(byte[] buffer) {
                // Nothing is checked before reading. The buffer must hold the four header bytes,
                // whatever offset(1) passes over, and size data bytes after that.
                BufferConverter converter = new BufferConverter(buffer);

                cmd = converter.getU8();
                currPage = converter.getU8();
                totalPage = converter.getU8();
                size = converter.getU8();

                converter.offset(1);
                data = converter.getBytes(size);
            }
        }
    }

    public static class SetData {
        private static final int CMD = 2;

        public static class Param implements BufferSerializable {
            int index;
            byte value[];

            public Param(int index, float svalue) {
                this.index = index;
                // The float's IEEE 754 bits are split lowest byte first: 1.0f is 0x3F800000,
                // stored as 00 00 80 3F.
                int v = Float.floatToIntBits(svalue);
                value = new byte[4];
                value[0] = (byte) (v & 0xff);
                value[1] = (byte) (v >> 8 & 0xff);
                value[2] = (byte) (v >> 16 & 0xff);
                value[3] = (byte) (v >> 24 & 0xff);
            }

            @Override
            public byte[] getBuffer() {
                // Six bytes in all: command, index, then the four float bytes.
                BufferConverter converter = new BufferConverter(2 + value.length);

                converter.putU8(CMD);
                converter.putU8(index);

                converter.putBytes(value);

                return converter.buffer();
            }
        }

        public static class Result implements BufferDeserializable {
            public final static int OK = 1;
            public final static int FAIL = 0;
            public int cmd;
            public int result;

            @Override
            public void setBuffer(byte[] buffer) {
                // Reads only the command echo and the result byte, with no length check. Compare
                // result with OK or FAIL.
                BufferConverter converter = new BufferConverter(buffer);

                cmd = converter.getU8();
                result = converter.getU8();
            }
        }
    }
}
