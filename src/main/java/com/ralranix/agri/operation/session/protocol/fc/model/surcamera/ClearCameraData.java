package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class ClearCameraData implements BufferSerializable {
    public int need_format;
    public int remove_file_number;
    public byte[] taskID = new byte[24];
    public byte[] projectName = new byte[48];
    public int todo2;
    public int todo3;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(78);
        bufferConverter.putU8(this.need_format);
        bufferConverter.putU8(this.remove_file_number);

        // The loops write every element of both arrays, so the 78-byte total holds only while
        // taskID stays 24 bytes and projectName stays 48.
        int i = 0;
        for (int taskIndex = 0; taskIndex < this.taskID.length; taskIndex++) {
            bufferConverter.putU8(this.taskID[taskIndex]);
        }

        while (true) {
            byte[] projectName = this.projectName;
            if (i >= projectName.length) {
                bufferConverter.putU16(this.todo2);
                bufferConverter.putU16(this.todo3);
                return bufferConverter.buffer();
            }
            bufferConverter.putU8(projectName[i]);
            i++;
        }
    }
}
