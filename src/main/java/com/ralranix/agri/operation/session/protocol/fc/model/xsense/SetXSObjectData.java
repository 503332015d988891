/*
 * Builds a variable-length request for one object and a run of its points: a 12-byte header of
 * five 16-bit fields plus padding, then 12 bytes per point from XSObjectPoint.toBytes. Points are
 * held in floating-point form and converted to scaled integers only when the buffer is built.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.ArrayList;
import java.util.List;

public class SetXSObjectData implements BufferSerializable {

    /*
     * Field
     */
    private int obj_type;
    private int obj_seq;
    private int point_number;
    private int point_seq;
    private int point_count;
    /**
     * Held by reference: setPoints stores the caller's list, so changes made to that list later
     * show up in the next getBuffer call.
     */
    private List<XSObjectPoint> points;

    /*
     * Getter & Setter
     */
    public int getObj_type() {
        return obj_type;
    }

    public SetXSObjectData setObj_type(final int obj_type) {
        this.obj_type = obj_type;
        return this;
    }

    public int getObj_seq() {
        return obj_seq;
    }

    public SetXSObjectData setObj_seq(final int obj_seq) {
        this.obj_seq = obj_seq;
        return this;
    }

    public int getPoint_number() {
        return point_number;
    }

    public SetXSObjectData setPoint_number(final int point_number) {
        this.point_number = point_number;
        return this;
    }

    public int getPoint_seq() {
        return point_seq;
    }

    public SetXSObjectData setPoint_seq(final int point_seq) {
        this.point_seq = point_seq;
        return this;
    }

    public int getPoint_count() {
        return point_count;
    }

    public SetXSObjectData setPoint_count(final int point_count) {
        this.point_count = point_count;
        return this;
    }

    public List<XSObjectPoint> getPoints() {
        // A null list yields a new empty list that is not stored, so adding to the result does not
        // add points to this object.
        return points == null ? new ArrayList<>() : points;
    }

    public SetXSObjectData setPoints(final List<XSObjectPoint> points) {
        this.points = points;
        return this;
    }

    /*
     * Override Method
     */
    @Override
    public String toString() {
        return "{" +
                "obj_type=" + obj_type +
                ", obj_seq=" + obj_seq +
                ", point_number=" + point_number +
                ", point_seq=" + point_seq +
                ", point_count=" + point_count +
                ", points=" + points +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        // Buffer size comes from point_count, not points.size(): with point_count 3 the size is 3
        // * 12 + 12 = 48 bytes. The loop writes every listed point, so the two counts must agree.
        final int size = point_count * 12 + 12;
        final BufferConverter bc = new BufferConverter(size);
        bc.putU16(obj_type);
        bc.putU16(obj_seq);
        bc.putU16(point_number);
        bc.putU16(point_seq);
        bc.putU16(point_count);
        // Two padding bytes round the header up to 12 so the first point starts at offset 12.
        bc.offset(2);
        if (null != points && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                bc.putBytes(points.get(i).toBytes());
            }
        }

        return bc.buffer();
    }

    /*
     * Instance Class
     */
    public static class XSObjectPoint {

        /*
         * Field
         */
        public double lat;
        public double lng;
        public double alt;

        public XSObjectPoint(double lat, double lng, double alt) {
            this.lat = lat;
            this.lng = lng;
            this.alt = alt;
        }

        /**
         * 每个点的数据长度是12个字节
         *
         * @return 字节数组数据
         */
        public byte[] toBytes() {
            final BufferConverter bc = new BufferConverter(12);
            // Latitude and longitude are scaled by 10,000,000 and altitude by 100, then cast,
            // which truncates toward zero: lat -45.5 becomes -455000000 and alt 12.5 becomes 1250.
            // A longitude of 180 gives 1,800,000,000, still inside the int range.
            bc.putS32((int) (lat * 10000000.0));
            bc.putS32((int) (lng * 10000000.0));
            bc.putS32((int) (alt * 100.0));
            return bc.buffer();
        }

        @Override
        public String toString() {
            return "{" +
                    "lat=" + lat +
                    ", lng=" + lng +
                    ", alt=" + alt +
                    '}';
        }
    }


}
