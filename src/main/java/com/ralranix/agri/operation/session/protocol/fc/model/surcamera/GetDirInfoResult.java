/*
 * Decodes a 29-byte directory entry: an unsigned byte currentNum, 24 name bytes, then photoNum and
 * totalSize as unsigned 16-bit values. toString renders the name as text for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetDirInfoResult implements BufferDeserializable {
    public int currentNum;
    public byte[] projectName = new byte[24];
    public int photoNum;
    public int totalSize;

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.currentNum = bufferConverter.getU8();
        // Copies byte by byte into the existing 24-byte array, so the same array instance is
        // reused across calls and overwritten each time.
        for (int i = 0; i < 24; i++) {
            this.projectName[i] = (byte) bufferConverter.getU8();
        }
        this.photoNum = bufferConverter.getU16();
        this.totalSize = bufferConverter.getU16();
    }

    @Override
    public String toString() {
        // Decodes projectName with the platform default charset, so unused zero bytes stay in the
        // resulting text.
        return "GetDirInfoResult{" +
                "currentNum=" + currentNum +
                ", projectName=" + new String(projectName) +
                ", photoNum=" + photoNum +
                ", totalSize=" + totalSize +
                '}';
    }
}
