/*
 * Requests and decodes one fixed-layout status record for a positioning source chosen by index.
 * getBuffer builds a two-byte query of 0x07 followed by the index, and setBuffer parses the
 * device's reply into the public fields, which callers read after it returns. Parsing is strictly
 * positional: each read advances one BufferConverter cursor, so the order of reads and skips
 * defines the wire layout, and moving or resizing any one shifts every field after it. Null or
 * short replies leave all fields as they were.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

public class FCOutput7ArgsData implements BufferSerializable, BufferDeserializable {

    /**
     * Selects which record to query; only getBuffer uses it, and setBuffer never writes it back
     * from the reply.
     */
    public int index;

    /**
     * Values read as unsigned 32-bit or signed 32-bit are held in long, so unsigned values above
     * the int range keep their value; narrower reads fit in int.
     */
    public long Status;
    public int FixMode;
    public int SatelliteNumber;
    public int NSV;
    public int DiffAge;
    public int Latency;
    public int VelocityLatency;
    public int Week;
    public long ITOW;
    public long Longitude;
    public long Latitude;
    public long Altitude;
    public long EastVelocity;
    public long NorthVelocity;
    public long DownVelocity;
    public long GroundSpeed;
    public int TrackOverGround;
    public int AltitudeAccuracy;
    public long PositionAccuracy;
    public long VelocityAccuracy;
    public int HeadingITOW;
    public int HeadingLatency;
    public int HeadingFixMode;
    public int Heading;
    public int HeadingAccuracy;
    public int GPSHz;
    public int HeadingHz;
    public int CompassHz;
    public int RTCMAge;
    public long SystemITOW;
    public long RXError;
    public long RXStatus;

    public int RTCMMask;

    public int StationID;
    public int Device;
    public int Antenna;
    public int Signal;
    public int Signal2;
    public int VelocityITOW;

    @Override
    public byte[] getBuffer() {
        // The cast keeps only the low eight bits of index, so 257 is sent as 1 and -1 as 0xFF.
        return new byte[]{0x07, (byte) index};
    }

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        System.out.println("recv output7 data: " + bytes.length + " bytes");
        System.out.println("RECV: " + HexString.valueOf(bytes));
        // The reads below end exactly at byte 96: two header bytes, then fields through
        // VelocityITOW at offsets 94-95. That makes 96 the smallest reply that can be parsed in
        // full, and anything shorter returns with no field changed.
        if (bytes.length < 96) return;

        BufferConverter conv = new BufferConverter(bytes);
        // Byte 0 is skipped. Byte 1 is a reply type that is only printed and never compared, so
        // any reply with enough bytes is parsed with this layout.
        conv.getU8();
        int output7_type = conv.getU8();
        System.out.println("output7_type=0x" + Integer.toHexString(output7_type));

        // Status starts at offset 2. Week sits at 12-13, ITOW at 14-17, and the six signed
        // position and velocity values fill 18-41.
        this.Status = conv.getU32();
        this.FixMode = conv.getU8();
        this.SatelliteNumber = conv.getU8();
        this.NSV = conv.getU8();
        this.DiffAge = conv.getU8();
        this.Latency = conv.getU8();
        this.VelocityLatency = conv.getU8();
        this.Week = conv.getU16();
        this.ITOW = conv.getU32();
        this.Longitude = conv.getS32();
        this.Latitude = conv.getS32();
        this.Altitude = conv.getS32();
        this.EastVelocity = conv.getS32();
        this.NorthVelocity = conv.getS32();
        this.DownVelocity = conv.getS32();
        this.GroundSpeed = conv.getU32();
        this.TrackOverGround = conv.getS16();
        this.AltitudeAccuracy = conv.getU16();
        this.PositionAccuracy = conv.getU32();
        this.VelocityAccuracy = conv.getU32();
        this.HeadingITOW = conv.getU16();
        this.HeadingLatency = conv.getU8();
        this.HeadingFixMode = conv.getU8();
        this.Heading = conv.getS16();
        this.HeadingAccuracy = conv.getS16();
        this.GPSHz = conv.getU8();
        this.HeadingHz = conv.getU8();
        this.CompassHz = conv.getU8();
        this.RTCMAge = conv.getU8();
        this.SystemITOW = conv.getU32();
        this.RXError = conv.getU32();
        this.RXStatus = conv.getU32();
        this.RTCMMask = conv.getU8();
        // One byte at offset 83 is passed over between RTCMMask and StationID; without this skip
        // StationID would be read one byte early.
        conv.offset(1);
        this.StationID = conv.getU16();
        // Offsets 86-89 are skipped, which puts Device at offset 90.
        conv.offset(4);
        this.Device = conv.getU8();
        this.Antenna = conv.getU8();
        this.Signal = conv.getU8();
        this.Signal2 = conv.getU8();
        this.VelocityITOW = conv.getU16();
        // Moves the cursor past offsets 96-97; nothing is read afterwards, and the length check
        // does not require these bytes.
        conv.offset(2);
    }

    @Override
    public String toString() {
        // Lists the parsed fields in wire order; index is not included.
        return "Result{" +
                "Status=" + Status +
                ", FixMode=" + FixMode +
                ", SatelliteNumber=" + SatelliteNumber +
                ", NSV=" + NSV +
                ", DiffAge=" + DiffAge +
                ", Latency=" + Latency +
                ", VelocityLatency=" + VelocityLatency +
                ", Week=" + Week +
                ", ITOW=" + ITOW +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Altitude=" + Altitude +
                ", EastVelocity=" + EastVelocity +
                ", NorthVelocity=" + NorthVelocity +
                ", DownVelocity=" + DownVelocity +
                ", GroundSpeed=" + GroundSpeed +
                ", TrackOverGround=" + TrackOverGround +
                ", AltitudeAccuracy=" + AltitudeAccuracy +
                ", PositionAccuracy=" + PositionAccuracy +
                ", VelocityAccuracy=" + VelocityAccuracy +
                ", HeadingITOW=" + HeadingITOW +
                ", HeadingLatency=" + HeadingLatency +
                ", HeadingFixMode=" + HeadingFixMode +
                ", Heading=" + Heading +
                ", HeadingAccuracy=" + HeadingAccuracy +
                ", GPSHz=" + GPSHz +
                ", HeadingHz=" + HeadingHz +
                ", CompassHz=" + CompassHz +
                ", RTCMAge=" + RTCMAge +
                ", SystemITOW=" + SystemITOW +
                ", RXError=" + RXError +
                ", RXStatus=" + RXStatus +
                ", RTCMMask=" + RTCMMask +
                ", StationID=" + StationID +
                ", Device=" + Device +
                ", Antenna=" + Antenna +
                ", Signal=" + Signal +
                ", Signal2=" + Signal2 +
                ", VelocityITOW=" + VelocityITOW +
                '}';
    }
}
