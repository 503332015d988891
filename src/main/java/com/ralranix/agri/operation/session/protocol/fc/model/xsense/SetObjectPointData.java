/*
 * Builds a request for one point of an object: the object type and index, the point's sequence
 * number and type, and its position as three signed 32-bit integers. Values are stored exactly as
 * given, so callers must supply positions already scaled to integers; no scaling happens here,
 * unlike XSObjectPoint.toBytes in SetXSObjectData.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetObjectPointData implements BufferSerializable {

    private int objType;
    private int objIndex;
    private int seq;
    private int pointType;
    private int lat;
    private int lng;
    private int alt;

    /*
     * Getter & Setter
     */
    public int getObjType() {
        return objType;
    }

    public SetObjectPointData setObjType(int objType) {
        this.objType = objType;
        return this;
    }

    public int getObjIndex() {
        return objIndex;
    }

    public SetObjectPointData setObjIndex(int objIndex) {
        this.objIndex = objIndex;
        return this;
    }

    public int getSeq() {
        return seq;
    }

    public SetObjectPointData setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public int getPointType() {
        return pointType;
    }

    public SetObjectPointData setPointType(int pointType) {
        this.pointType = pointType;
        return this;
    }

    public int getLat() {
        return lat;
    }

    public SetObjectPointData setLat(int lat) {
        this.lat = lat;
        return this;
    }

    public int getLng() {
        return lng;
    }

    public SetObjectPointData setLng(int lng) {
        this.lng = lng;
        return this;
    }

    public int getAlt() {
        return alt;
    }

    public SetObjectPointData setAlt(int alt) {
        this.alt = alt;
        return this;
    }

    /*
     * Override Method
     */

    @Override
    public byte[] getBuffer() {
        // Written layout is four 16-bit fields (8 bytes) then three signed 32-bit fields (12
        // bytes), 20 bytes in all inside a 52-byte buffer; lat, lng and alt start at offsets 8, 12
        // and 16.
        final BufferConverter bc = new BufferConverter(52);
        bc.putU16(objType);
        bc.putU16(objIndex);
        bc.putU16(seq);
        bc.putU16(pointType);
        bc.putS32(lat);
        bc.putS32(lng);
        bc.putS32(alt);
        return bc.buffer();
    }
}
