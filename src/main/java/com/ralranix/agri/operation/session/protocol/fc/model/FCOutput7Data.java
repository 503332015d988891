/*
 * Queries and decodes a summary of up to three positioning modules. getBuffer sends the fixed
 * request 0x07 0x00, and setBuffer fills the public fields from the reply only when its second
 * byte is 0xA0, logging progress under the InfoBottom tag. The three per-module blocks share one
 * 12-byte layout read in sequence by a single BufferConverter cursor, so a change to one block's
 * reads must be repeated in the other two or every later field shifts. Null, short or wrongly
 * typed replies return early and leave every field holding its previous value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import android.util.Log;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

public class FCOutput7Data implements BufferSerializable, BufferDeserializable {

    /**
     * Header values taken from reply offsets 2 and 3.
     */
    public int gpsNum;
    public int gpsUseIndex;

    /**
     * Module blocks start at offsets 6, 18 and 30. Within each block, eight single bytes come
     * before a 32-bit accuracy value, which is held in long so unsigned values above the int range
     * fit.
     */
    public int gps1ModuleIndex;
    public int gps1Device;
    public int gps1Antenna;
    public int gps1FixMode;
    public int gps1NSV;
    public int gps1StationID;
    public int gps1DiffAge;
    public int gps1Rev;
    public long gps1PositionAccuracy;

    public int gps2ModuleIndex;
    public int gps2Device;
    public int gps2Antenna;
    public int gps2FixMode;
    public int gps2NSV;
    public int gps2StationID;
    public int gps2DiffAge;
    public int gps2Rev;
    public long gps2PositionAccuracy;

    public int gps3ModuleIndex;
    public int gps3Device;
    public int gps3Antenna;
    public int gps3FixMode;
    public int gps3NSV;
    public int gps3StationID;
    public int gps3DiffAge;
    public int gps3Rev;
    public long gps3PositionAccuracy;

    @Override
    public byte[] getBuffer() {
        // FCOutput7ArgsData sends its index in the second byte; here that byte is fixed at zero.
        return new byte[]{0x07, 0x00};
    }

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null) {
            Log.w("InfoBottom", "buffer is empty");
            return;
        }

        Log.w("InfoBottom", "recv data: " + bytes.length + " bytes");
        // Replies under 42 bytes return before parsing or logging the result, leaving the fields
        // unchanged.
        if (bytes.length < 42) return;

        BufferConverter conv = new BufferConverter(bytes);
        // Byte 0 is skipped and byte 1 selects the layout; 0xA0 is the only type handled.
        conv.getU8();
        // The unsigned byte fits in a short, so a reply byte of 0xA0 compares equal to 160 here.
        short type = (short) conv.getU8();
        if (type == 0xA0) {
            this.gpsNum             = conv.getU8();
            this.gpsUseIndex        = conv.getU8();
            // Offsets 4-5 are passed over, so the first module block begins at 6; 6 + 3 × 12 = 42,
            // the minimum length checked above.
            conv.offset(2);

            this.gps1ModuleIndex        = conv.getU8();
            this.gps1Device             = conv.getU8();
            this.gps1Antenna            = conv.getU8();
            this.gps1FixMode            = conv.getU8();
            this.gps1NSV                = conv.getU8();
            this.gps1StationID          = conv.getU8();
            this.gps1DiffAge            = conv.getU8();
            this.gps1Rev                = conv.getU8();
            this.gps1PositionAccuracy   = conv.getU32();

            this.gps2ModuleIndex        = conv.getU8();
            this.gps2Device             = conv.getU8();
            this.gps2Antenna            = conv.getU8();
            this.gps2FixMode            = conv.getU8();
            this.gps2NSV                = conv.getU8();
            this.gps2StationID          = conv.getU8();
            this.gps2DiffAge            = conv.getU8();
            this.gps2Rev                = conv.getU8();
            this.gps2PositionAccuracy   = conv.getU32();

            this.gps3ModuleIndex        = conv.getU8();
            this.gps3Device             = conv.getU8();
            this.gps3Antenna            = conv.getU8();
            this.gps3FixMode            = conv.getU8();
            this.gps3NSV                = conv.getU8();
            this.gps3StationID          = conv.getU8();
            this.gps3DiffAge            = conv.getU8();
            this.gps3Rev                = conv.getU8();
            this.gps3PositionAccuracy   = conv.getU32();
        } else {
            // An unexpected type is logged in hex and returns before the final summary log. No
            // field has been stored at this point, so all keep their prior values.
            Log.w("InfoBottom", "invalid type:  " + HexString.valueOf(type));
            return;
        }

        // Logs the full decoded state via toString, which happens only after a successful parse.
        Log.w("InfoBottom", toString());
    }

    @Override
    public String toString() {
        return "FCOutput7Data Result{" +
                "gpsNum=" + gpsNum +
                ", gpsUseIndex=" + gpsUseIndex +
                ", gps1ModuleIndex=" + gps1ModuleIndex +
                ", gps1Device=" + gps1Device +
                ", gps1Antenna=" + gps1Antenna +
                ", gps1FixMode=" + gps1FixMode +
                ", gps1NSV=" + gps1NSV +
                ", gps1StationID=" + gps1StationID +
                ", gps1DiffAge=" + gps1DiffAge +
                ", gps1Rev=" + gps1Rev +
                ", gps1PositionAccuracy=" + gps1PositionAccuracy +
                ", gps2ModuleIndex=" + gps2ModuleIndex +
                ", gps2Device=" + gps2Device +
                ", gps2Antenna=" + gps2Antenna +
                ", gps2FixMode=" + gps2FixMode +
                ", gps2NSV=" + gps2NSV +
                ", gps2StationID=" + gps2StationID +
                ", gps2DiffAge=" + gps2DiffAge +
                ", gps2Rev=" + gps2Rev +
                ", gps2PositionAccuracy=" + gps2PositionAccuracy +
                ", gps3ModuleIndex=" + gps3ModuleIndex +
                ", gps3Device=" + gps3Device +
                ", gps3Antenna=" + gps3Antenna +
                ", gps3FixMode=" + gps3FixMode +
                ", gps3NSV=" + gps3NSV +
                ", gps3StationID=" + gps3StationID +
                ", gps3DiffAge=" + gps3DiffAge +
                ", gps3Rev=" + gps3Rev +
                ", gps3PositionAccuracy=" + gps3PositionAccuracy +
                '}';
    }
}
