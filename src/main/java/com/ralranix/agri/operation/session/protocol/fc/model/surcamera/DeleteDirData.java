/*
 * Builds a 26-byte outbound request from an unsigned 16-bit deleteNumber followed by the raw bytes
 * of projectName.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class DeleteDirData implements BufferSerializable {
    public int deleteNumber;
    public byte[] projectName = new byte[24];

    @Override
    public byte[] getBuffer() {
        // 26 is 2 bytes for deleteNumber plus the 24-byte projectName; a projectName of another
        // length changes how many bytes the loop writes.
        BufferConverter bufferConverter = new BufferConverter(26);
        bufferConverter.putU16(this.deleteNumber);
        int i = 0;
        while (true) {
            byte[] projectName = this.projectName;
            if (i >= projectName.length) {
                return bufferConverter.buffer();
            }
            bufferConverter.putU8(projectName[i]);
            i++;
        }
    }

}
