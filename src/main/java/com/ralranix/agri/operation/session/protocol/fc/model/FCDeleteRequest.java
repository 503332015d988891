/*
 * Builds an outgoing delete request: the constructor fixes command byte 0x08 and mode 0x01, and
 * getBuffer writes those, two zero bytes, then the path bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCDeleteRequest implements BufferSerializable{
    int cmd;
    int mode;
    int rev1;
    int rev2;
    String filePath;

    public FCDeleteRequest(String filePath){
        cmd = 0x08;
        mode = 0x01;
        rev1 = 0;
        rev2 = 0;
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "FCRequest5{" +
                "cmd=" + cmd +
                ", mode=" + mode +
                ", rev1=" + rev1 +
                ", rev2=" + rev2 +
                ", filePath='" + filePath + '\'' +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(13*8);
        bc.putU8(cmd);
        bc.putU8(mode);
        bc.putU8(rev1);
        bc.putU8(rev2);
        // getBytes uses the platform default charset, and a null path throws here rather than in
        // the constructor.
        byte[] path = filePath.getBytes();

        bc.putBytes(path);
        return bc.buffer();
    }
}
