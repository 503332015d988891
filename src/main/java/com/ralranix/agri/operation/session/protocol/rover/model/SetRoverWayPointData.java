/*
 * Encodes one waypoint into a 30-byte record and decodes the same layout back. Coordinates are
 * scaled by 1E7 and height and speed by 10, so decimal values travel as integers. setBuffer stops
 * after heading at byte 20, so param0 to param3 keep their old values after decoding.
 */
package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRoverWayPointData implements BufferSerializable, BufferDeserializable {
    public int index; //路点顺序
    public double longitude;
    public double latitude;
    public double height;// 单位: m，传输精度 0.1m
    public double speed; // 单位: m/s，传输精度 0.1m/s
    public int type; // 路点类型 值见字典 C_InvoePointType
    public int headType; //航向模式，值见字典 C_RoverHeadModel
    public int avoid; // 是否启用避障，值见字典 C_RoverObstacleAvoidOrNot
    public int heightType; // 高度模式（仅用于海拔模式），值见字典 C_RoverHeightModel
    public int heading; // 航向（固定航向时有效） 0.1度
    public int param0;
    public int param1;
    public int param2;
    public int param3;

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(30);
        converter.putU16(index);
        // The (int) cast truncates toward zero; for example, longitude 12.5 is sent as 125000000.
        converter.putS32((int) (longitude * 1E7));
        converter.putS32((int) (latitude * 1E7));
        // Height 12.34 m becomes 123.4 and is truncated to 123, giving 0.1 m steps; the decoder
        // divides by 10.0 to get 12.3 back.
        converter.putS16((int) (height * 10));
        // Through putU8, speed 2.5 m/s is sent as 25, and only 0 to 25.5 m/s fits in one unsigned
        // byte.
        converter.putU8((int) (speed * 10));
        converter.putU8(type);
        converter.putU8(headType);
        converter.putU8(avoid);
        converter.putU8(heightType);
        // This one-byte gap and the later two- and four-byte gaps keep heading at offset 18 and
        // param0 at offset 22, and bring the total to 30 bytes.
        converter.offset(1);
        converter.putS16(heading);
        converter.offset(2);
        converter.putU8(param0);
        converter.putU8(param1);
        converter.putU8(param2);
        converter.putU8(param3);
        converter.offset(4);
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        index = converter.getU16();
        longitude = converter.getS32() * 1E-7;
        latitude = converter.getS32() * 1E-7;
        height = converter.getS16() / 10.0;
        speed = converter.getU8() / 10.0;
        type = converter.getU8();
        headType = converter.getU8();
        avoid = converter.getU8();
        heightType = converter.getU8();
        converter.offset(1);
        heading = converter.getS16();

    }

    @Override
    public String toString() {
        return "SetRoverWayPointData{" +
                "index=" + index +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", height=" + height +
                ", speed=" + speed +
                ", type=" + type +
                ", headType=" + headType +
                ", avoid=" + avoid +
                ", heightType=" + heightType +
                ", heading=" + heading +
                ", param0=" + param0 +
                ", param1=" + param1 +
                ", param2=" + param2 +
                ", param3=" + param3 +
                '}';
    }
}
