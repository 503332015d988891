/*
 * Pairs a request and a reply that each carry one unsigned 16-bit pwm value in the same two-byte
 * layout.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class ExpressPWM {
    public static class Param implements BufferSerializable {
        public int pwm;

        public Param(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public byte[] getBuffer() {
            BufferConverter converter = new BufferConverter(2);
            converter.putU16(pwm);
            return converter.buffer();
        }
    }

    public static class Result implements BufferDeserializable {
        public int pwm;

        @Override
        public void setBuffer(byte[] buffer) {
            // An empty buffer returns with pwm as it was. A null buffer throws on the length read.
            if (buffer.length < 1) return;
            BufferConverter converter = new BufferConverter(buffer);
            pwm = converter.getU16();
        }

        @Override
        public String toString() {
            return "Result{" +
                    "pwm=" + pwm +
                    '}';
        }
    }
}
