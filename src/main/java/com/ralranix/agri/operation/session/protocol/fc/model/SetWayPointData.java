/*
 * Builds the outgoing byte payload for one waypoint from values set through chained setters, each
 * of which returns the same object. getBuffer picks one of two layouts from the version field.
 * Zero or below gives a short layout that ends at the heading-type byte. Any positive version
 * gives a longer layout that adds avoid, height type, heading and six parameters. Coordinates,
 * height and speed stay as doubles until the buffer is built, so setter order does not matter.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetWayPointData implements BufferSerializable {
    private int index;

    private double longitude;
    private double latitude;
    private double height;
    private double speed;
    private int type;
    private int headType;
    private int avoid;
    private int heightType;
    private int heading;
    private int param0;
    private int param1;
    private int param2;
    private int param3;
    private int param4;
    private int param5;
    /**
     * Selects the layout in getBuffer. The no-argument constructor leaves it 0, which picks the
     * short layout, and setVersion can change it later.
     */
    private int mVersion;

    public SetWayPointData() {
        this(0);
    }

    public SetWayPointData(int version) {
        this.mVersion = version;
    }

    public SetWayPointData setIndex(int idx) {
        index = idx;
        return this;
    }

    public SetWayPointData setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public SetWayPointData setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public SetWayPointData setHeight(double height) {
        this.height = height;
        return this;
    }

    public SetWayPointData setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    public SetWayPointData setType(int type) {
        this.type = type;
        return this;
    }

    public SetWayPointData setHeadType(int headType) {
        this.headType = headType;
        return this;
    }

    public SetWayPointData setAvoid(int avoid) {
        this.avoid = avoid;
        return this;
    }

    public SetWayPointData setHeightType(int heightType) {
        this.heightType = heightType;
        return this;
    }

    public SetWayPointData setHeading(int heading) {
        this.heading = heading;
        return this;
    }

    public SetWayPointData setParam0(int param0) {
        this.param0 = param0;
        return this;
    }

    public SetWayPointData setParam1(int param1) {
        this.param1 = param1;
        return this;
    }

    public SetWayPointData setParam2(int param2) {
        this.param2 = param2;
        return this;
    }

    public SetWayPointData setParam3(int param3) {
        this.param3 = param3;
        return this;
    }

    public SetWayPointData setParam4(int param4) {
        this.param4 = param4;
        return this;
    }

    public SetWayPointData setParam5(int param5) {
        this.param5 = param5;
        return this;
    }

    public SetWayPointData setVersion(int mVersion) {
        this.mVersion = mVersion;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        if(mVersion<=0) {
            BufferConverter converter = new BufferConverter(17);
            converter.putU8(index);
            // Degrees become a signed integer in units of 1e-7, truncated toward zero: 113.5 gives
            // 1135000000. Under Java's cast rule, magnitudes past about 214.7 clamp to the int
            // limits.
            converter.putS32((int)(longitude*10000000));
            converter.putS32((int)(latitude*10000000));
            // Height and speed are scaled by 10 and truncated. A height of 12.34 becomes 123, and
            // a speed of 5.5 becomes 55 in a single byte.
            converter.putS16((int)(height*10));
            converter.putU8((int)(speed*10));
            converter.putU8(type);
            converter.putU8(headType);

            return converter.buffer();
        }else{
            // The size terms mirror the put calls below one for one, 25 bytes in all.
            BufferConverter converter = new BufferConverter(1 + 4 + 4 + 2 + 1 + 1 + 1 + 1 + 2 + 1 + 1 + 1+ 1+2+2);
            converter.putU8(index);
            converter.putS32((int)(longitude*10000000));
            converter.putS32((int)(latitude*10000000));
            converter.putS16((int)(height*10));
            converter.putU8((int)(speed*10));
            converter.putU8(type);
            // headType and avoid share one byte through bitwise OR, so callers must keep their
            // bits apart. headType 2 with avoid 0x80 gives 0x82, while overlapping bits would
            // merge.
            converter.putU8(headType | avoid);
            converter.putU8(heightType);
            // heading is written as given, with no scaling, unlike height and speed.
            converter.putS16(heading);
            converter.putU8(param0);
            converter.putU8(param1);
            converter.putU8(param2);
            converter.putU8(param3);
            converter.putU16(param4);
            converter.putU16(param5);

            return converter.buffer();
        }
    }

}
