/*
 * Decodes a waypoint read back from the device into raw, unscaled integers. The field order
 * matches SetWayPointData's longer layout, without its leading index byte and its two trailing
 * 16-bit parameters.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class WayPointResult implements BufferDeserializable {
    public int longitude;
    public int latitude;
    public int height;
    public int speed;
    public int type;
    public int headType;
    public int heightType;
    public int heading;
    public int param0;
    public int param1;
    public int param2;
    public int param3;

    @Override
    public void setBuffer(byte[] buffer) {
        if(buffer==null)return;
        if(buffer.length < 16)return;
        BufferConverter converter = new BufferConverter(buffer);

        longitude = converter.getS32();
        latitude = converter.getS32();
        height = converter.getS16();
        speed = converter.getU8();
        type = converter.getU8();
        headType = converter.getU8();

        // A buffer of exactly 16 bytes fills only the base fields. Anything longer also reads
        // height type, heading and four parameter bytes, and prints the height type to standard
        // output each time.
        if(buffer.length > 16){
            heightType = converter.getU8();
            System.out.println(String.format("height_type=%d",heightType));
            heading = converter.getS16();
            param0 = converter.getU8();
            param1 = converter.getU8();
            param2 = converter.getU8();
            param3 = converter.getU8();
        }

    }
}
