/*
 * Carries one chunk of a file transfer and decodes the acknowledgment. getBuffer writes the chunk
 * index, the chunk total and the 64-byte chunk. setBuffer reads back a store status and the
 * received index. Callers set the outgoing fields through chained setters before each send and
 * read the public reply fields afterwards.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraSendFile implements BufferSerializable, BufferDeserializable {
    private int file_index;
    private int file_total;
    private byte[] file = new byte[64];
    public int recv_store_status;
    public int recv_file_index;

    public int getFile_index() {
        return file_index;
    }

    public SurCameraSendFile setFile_index(int file_index) {
        this.file_index = file_index;
        return this;
    }

    public int getFile_total() {
        return file_total;
    }

    public SurCameraSendFile setFile_total(int file_total) {
        this.file_total = file_total;
        return this;
    }

    public byte[] getFile() {
        return file;
    }

    public SurCameraSendFile setFile(byte[] file) {
        this.file = file;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The size is 1 + 1 + 64 = 66 bytes, matching the default 64-byte chunk. Index and total
        // take one byte each, so both must stay within 0 to 255.
        BufferConverter bc = new BufferConverter(66);
        bc.putU8(file_index);
        bc.putU8(file_total);
        for (int i = 0; i < file.length; i++) {
            bc.putU8(file[i]);
        }
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] b) {
        if (b == null) {
            return;
        }
        if (b.length <= 0) {
            return;
        }
        BufferConverter bc = new BufferConverter(b);
        // The reply holds two single bytes in this order. Null or empty input leaves both values
        // from the previous reply.
        recv_store_status = bc.getU8();
        recv_file_index = bc.getU8();
    }
}
