/*
 * Groups the request and reply for setting a minimum radar height. Param encodes the value behind
 * sub-command 2, and Result decodes the reply header.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public final class FCRadarSafeHeight {

    private static final int SUB_CMD = 2;

    public static class Param implements BufferSerializable {

        int min_tf_height;

        public Param(int min_tf_height) {
            this.min_tf_height = min_tf_height;
        }

        @Override
        public byte[] getBuffer() {
            // Layout is the sub-command at offset 0, one skipped byte, then min_tf_height as 16
            // bits at offsets 2-3.
            BufferConverter conv = new BufferConverter(4);
            conv.putU8(SUB_CMD); // subcmd=0x02
            conv.skip(1);

            conv.putU16(min_tf_height);
            return conv.buffer();
        }
    }

    public static class Result implements BufferDeserializable {

        public int cmd;
        public int result;

        /**
         * 0    失败
         * 1    成功
         */
        public static final int FAIL = 0;
        /**
         * Here OK is 1 and FAIL is 0, the reverse of the constants in FCRadarData.
         */
        public static final int OK = 1;

        @Override
        public void setBuffer(byte[] bytes) {
            // A null array throws NullPointerException here; under four bytes returns with cmd and
            // result unchanged.
            if (bytes.length < 4) {
                return;
            }

            BufferConverter conv = new BufferConverter(bytes);
            this.cmd = conv.getU8();
            this.result = conv.getU8();

        }
    }
}
