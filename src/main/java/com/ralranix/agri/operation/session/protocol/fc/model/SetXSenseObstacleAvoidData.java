/*
 * Wraps one flag value and writes it as a single byte at the front of a four-byte converter. The
 * boolean constructor maps true to 1 and false to 2, while the int constructor and setFlag pass
 * any value through unchanged.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetXSenseObstacleAvoidData implements BufferSerializable {
    private int flag;

    public SetXSenseObstacleAvoidData(boolean flag) {
        if(flag) {
            this.flag = 1;
        }else{
            this.flag = 2;
        }
    }

    public SetXSenseObstacleAvoidData(int flag) {
        this.flag = flag;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(flag);

        return converter.buffer();
    }

    public SetXSenseObstacleAvoidData setFlag(int flag) {
        this.flag = flag;
        return this;
    }
}
