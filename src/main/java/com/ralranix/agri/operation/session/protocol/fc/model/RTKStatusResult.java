/*
 * Decodes an RTK status frame: a 32-byte base section read field by field in wire order, plus a
 * 5-byte extension read only when the buffer is long enough. A null buffer or one shorter than 32
 * bytes changes nothing.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class RTKStatusResult implements BufferDeserializable {
    public int StationID;
    public int RTCM;
    public int Longitude;
    public int Latitude;
    public int Altitude;
    public int DiffAge;
    public int RF_RSSI;
    public int RF_Channel;
    public int Net_RSSI;
    public int RF_RTCM;
    public int NET_RTCM;
    public int Week;
    /**
     * A long, so an unsigned 32-bit value above 2^31-1 stays positive.
     */
    public long ITOW;
    public int NetRTKStatus;
    public int Device;
    public int RTCMMask;
    public int XLink_Module;
    public int CollectType;
    public int StationVoltage;
    public int Net3in1Status;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;

        // The base reads total 2+2+4*3+6+2+4+2+1+1 = 32 bytes, so this check guarantees they all
        // fit.
        if (buffer.length < 32) return;

        final BufferConverter converter = new BufferConverter(buffer);
        StationID = converter.getU16();
        RTCM = converter.getU16();
        Longitude = converter.getS32();
        Latitude = converter.getS32();
        Altitude = converter.getS32();
        DiffAge = converter.getU8();
        // Read as signed, unlike the neighbouring single-byte fields.
        RF_RSSI = converter.getS8();
        RF_Channel = converter.getU8();
        Net_RSSI = converter.getU8();
        RF_RTCM = converter.getU8();
        NET_RTCM = converter.getU8();
        Week = converter.getU16();
        ITOW = converter.getU32();
        NetRTKStatus = converter.getU16();
        Device = converter.getU8();
        RTCMMask = converter.getU8();
        // The extension is read only for 37 bytes or more. Otherwise the five extension fields keep
        // their earlier values.
        if (buffer.length >= 37) {
            XLink_Module = converter.getU8();
            CollectType = converter.getU8();
            StationVoltage = converter.getU16();
            Net3in1Status = converter.getU8();
        }

    }
}
