/*
 * Parses a device info reply into raw model and id bytes, unsigned 32-bit version values and a
 * release date split into day, month and year.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XLinkDeviceInfoResult implements BufferDeserializable {

    /**
     * Declared first but read last, after NewVersion.
     */
    public long ModuleRadioVersion;
    public long ModuleXfdtVersion;

    public byte[] DeviceModel;
    public byte[] DeviceId;
    public long HardwareVersion;
    public int ReleaseDay;
    public int ReleaseMonth;
    public int ReleaseYear;
    public long SoftwareVersion;
    public long DownloadState;
    public long NewVersion;

    @Override
    public void setBuffer(byte[] buffer) {
        if (null == buffer) {
            return;
        }
        // Requires at least 80 bytes and reads 56: 16 model, 12 id, 4 hardware, day, month, 2-byte
        // year, then five 32-bit values.
        if (buffer.length < 80) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        // Model and id stay raw bytes; any text decoding is left to the caller.
        this.DeviceModel = converter.getBytes(16);
        this.DeviceId = converter.getBytes(12);
        this.HardwareVersion = converter.getU32();
        this.ReleaseDay = converter.getU8();
        this.ReleaseMonth = converter.getU8();
        this.ReleaseYear = converter.getU16();
        this.SoftwareVersion = converter.getU32();
        this.DownloadState = converter.getU32();
        this.NewVersion = converter.getU32();
        this.ModuleRadioVersion = converter.getU32();
        this.ModuleXfdtVersion = converter.getU32();
    }
}
