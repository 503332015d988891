/*
 * Packs an emulated object's type and position into a 16-byte body: the type is written with
 * putU16, then latitude and longitude scaled by 1e7 and altitude scaled by 10 follow as signed
 * 32-bit integers.
 */
package com.ralranix.agri.operation.session.protocol.emu.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * 用于模拟器配置的消息体
 */
public class EmulatorPositionParams
{
    public static final int OBJ_UAV = 1;                       //表示获取无人机模拟器的运行参数
    public static final int OBJ_RTK = 2;                       //表示获取RTK模拟器的运行参数
    public int objectType;
    public double latitude;
    public double longitude;
    public double altitude;

    public EmulatorPositionParams(int objectType, double latitude, double longitude, double altitude)
    {
        this.objectType = objectType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public byte[] getData() {
        BufferConverter bc = new BufferConverter(16);
        bc.putU16(objectType);
        bc.offset(2);
        // The int cast truncates toward zero, so 22.5 degrees becomes 225000000 and an altitude of
        // 12.5 becomes 125.
        bc.putS32((int) (latitude * 1e7));
        bc.putS32((int) (longitude * 1e7));
        bc.putS32((int) (altitude * 10));
        return bc.buffer();
    }

}
