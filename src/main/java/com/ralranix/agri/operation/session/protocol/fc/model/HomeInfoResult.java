/*
 * Decodes a home-position reply into flags, modes and three coordinate sets: the home point with
 * its heights, a takeoff point and a power-on point. Reads are positional through one
 * BufferConverter cursor, so each skip and read width fixes the offsets of everything after it.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class HomeInfoResult implements BufferDeserializable {

    public int Flag;
    public int TfMode;
    public int HeadMode;

    public int Longitude;
    public int Latitude;
    public int Height;
    public int TfHeight;

    public int TakeoffLongitude;
    public int TakeoffLatitude;
    public int TakeoffAltitude;

    public int PowerOnLongitude;
    public int PowerOnLatitude;
    public int PowerOnAltitude;

    @Override
    public void setBuffer(byte[] bytes) {

        if (bytes == null) {
            return;
        }

        // Replies under 48 bytes, and null, leave every field unchanged. The reads end at offset
        // 44, so the last four of the required bytes are not read.
        if (bytes.length < 48) {
            return;
        }

        BufferConverter conv = new BufferConverter(bytes);
        this.Flag = conv.getU8();
        this.TfMode = conv.getU8();
        this.HeadMode = conv.getU8();
        // Skips offset 3, so Longitude starts at offset 4.
        conv.offset(1);
        this.Longitude = conv.getS32();
        this.Latitude = conv.getS32();
        this.Height = conv.getS16();
        // Height and TfHeight are signed 16-bit reads at offsets 12-13 and 14-15.
        this.TfHeight = conv.getS16();

        // Offsets 16-19 are skipped; the takeoff triple then fills 20-31 and the power-on triple
        // 32-43.
        conv.offset(4);
        this.TakeoffLongitude = conv.getS32();
        this.TakeoffLatitude = conv.getS32();
        this.TakeoffAltitude = conv.getS32();

        this.PowerOnLongitude = conv.getS32();
        this.PowerOnLatitude = conv.getS32();
        this.PowerOnAltitude = conv.getS32();
    }

    @Override
    public String toString() {
        return "HomeInfoResult{" +
                "Flag=" + Flag +
                ", TfMode=" + TfMode +
                ", HeadMode=" + HeadMode +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Height=" + Height +
                ", TfHeight=" + TfHeight +
                ", TakeoffLongitude=" + TakeoffLongitude +
                ", TakeoffLatitude=" + TakeoffLatitude +
                ", TakeoffAltitude=" + TakeoffAltitude +
                ", PowerOnLongitude=" + PowerOnLongitude +
                ", PowerOnLatitude=" + PowerOnLatitude +
                ", PowerOnAltitude=" + PowerOnAltitude +
                '}';
    }
}
