/*
 * Holds a device-information reply as public fields and converts between those fields and a fixed
 * 48-byte block. setBuffer reads the fields in order through a BufferConverter, and getDataBuffer
 * writes them back in the same order. The two methods must therefore change together to keep the
 * layout symmetric. In the block, the release date is laid out as day, month, then a 16-bit year,
 * which is not the order the fields are declared in.
 */
package com.ralranix.agri.operation.session.protocol.wg.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class WGDeviceInfoResult implements BufferDeserializable {

    /**
     * length is 12
     */
    public byte[] DeviceId;
    public long SoftwareVersion;
    public long HardwareVersion;
    public int ReleaseYear;
    public int ReleaseMonth;
    public int ReleaseDay;
    public long ModuleRadioVersion;
    public long ModuleXfdtVersion;
    public long ModuleRadioChannel;
    public long ModuleRadioLocalAddress;
    public long ModuleRadioDestinationAddress;
    public int ModuleRadioNetWorkType;
    public int UsbChargeStatus;
    /**
     * battery level
     */
    public int battery;
    public int GpsStatus;

    /**
     * The block size is the sum of its parts: 12 device-id bytes, 2×4 version bytes, 1+1+2 date
     * bytes, 5×4 radio bytes and 4 one-byte status fields, so 12+8+4+20+4 = 48.
     */
    public final int DataBufferSize = 48;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or too-short buffer makes the method return without any signal, and every field
        // keeps the value it had before.
        if (buffer == null) {
            return;
        }

        if (buffer.length < DataBufferSize) {
            return;
        }

        // attach data
        BufferConverter converter = new BufferConverter(buffer);
        // Each read moves the converter forward, so every field's position depends on all the
        // reads before it. DeviceId fills offsets 0–11 and the two versions fill 12–19.
        DeviceId = converter.getBytes(12);
        SoftwareVersion = converter.getU32();
        HardwareVersion = converter.getU32();
        // The date bytes sit at offset 20 (day), 21 (month) and 22–23 (year).
        ReleaseDay = converter.getU8();
        ReleaseMonth = converter.getU8();
        ReleaseYear = converter.getU16();
        ModuleRadioVersion = converter.getU32();
        ModuleXfdtVersion = converter.getU32();
        ModuleRadioChannel = converter.getU32();
        ModuleRadioLocalAddress = converter.getU32();
        ModuleRadioDestinationAddress = converter.getU32();
        // The four one-byte status fields fill offsets 44–47, the last bytes of the 48-byte block.
        ModuleRadioNetWorkType = converter.getU8();
        UsbChargeStatus = converter.getU8();
        battery = converter.getU8();
        GpsStatus = converter.getU8();
    }

    public byte[] getDataBuffer() {
        // The fields are written in exactly the order setBuffer reads them, and the first 48 bytes
        // of the converter are returned.
        BufferConverter converter = new BufferConverter(DataBufferSize);
        converter.putBytes(DeviceId);
        converter.putU32(SoftwareVersion);
        converter.putU32(HardwareVersion);
        converter.putU8(ReleaseDay);
        converter.putU8(ReleaseMonth);
        converter.putU16(ReleaseYear);
        converter.putU32(ModuleRadioVersion);
        converter.putU32(ModuleXfdtVersion);
        converter.putU32(ModuleRadioChannel);
        converter.putU32(ModuleRadioLocalAddress);
        converter.putU32(ModuleRadioDestinationAddress);
        converter.putU8(ModuleRadioNetWorkType);
        converter.putU8(UsbChargeStatus);
        converter.putU8(battery);
        converter.putU8(GpsStatus);
        return converter.getBytes(DataBufferSize);
    }

    @Override
    public String toString() {
        return "WGDeviceInfoResult{" +
            "DeviceId=" + Arrays.toString(DeviceId) +
            ", SoftwareVersion=" + SoftwareVersion +
            ", HardwareVersion=" + HardwareVersion +
            ", ReleaseYear=" + ReleaseYear +
            ", ReleaseMonth=" + ReleaseMonth +
            ", ReleaseDay=" + ReleaseDay +
            ", ModuleRadioVersion=" + ModuleRadioVersion +
            ", ModuleXfdtVersion=" + ModuleXfdtVersion +
            ", ModuleRadioChannel=" + ModuleRadioChannel +
            ", ModuleRadioLocalAddress=" + ModuleRadioLocalAddress +
            ", ModuleRadioDestinationAddress=" + ModuleRadioDestinationAddress +
            ", ModuleRadioNetWorkType=" + ModuleRadioNetWorkType +
            ", UsbChargeStatus=" + UsbChargeStatus +
            ", battery=" + battery +
            ", GpsStatus=" + GpsStatus +
            '}';
    }
}
