/*
 * Holds a base station's position, battery voltage, station ID, satellite count, SIM state, signal
 * strength and mode. It converts them to and from a 32-byte layout, with getBuffer and setBuffer
 * walking the fields in the same order and with the same widths.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

public class RemoteStationInfo implements BufferSerializable,BufferDeserializable {
    public double Longitude;/*经度*/
    public double Latitude;/*纬度*/
    public double Altitude;/*高度*/
    public int Voltage;/*电池电压*/
    /**
     * 基站ID 00-99是Nrf   100-199是4G基站
     */
    public int station_id;
    public int SatelliteNumber;/*卫星数*/
    public int SIM_State;/*SIM卡状态*/
    public int SIM_Rssi;/*信号强度*/
    public int CoolectType;/*当前模式*/

    @Override
    public byte[] getBuffer() {
        // 32 is 3 × 8 for the coordinates, plus 2 + 2 for voltage and station ID, plus 4 single
        // bytes.
        BufferConverter bc = new BufferConverter(32);
        bc.putDouble(Longitude);
        bc.putDouble(Latitude);
        bc.putDouble(Altitude);
        bc.putU16(Voltage);
        // station_id is written as 16 bits. The 0-99 and 100-199 ranges in its comment both fit
        // well within that width.
        bc.putU16(station_id);
        // The last four values are written as one byte each, so they only carry the range 0 to
        // 255.
        bc.putU8(SatelliteNumber);
        bc.putU8(SIM_State);
        bc.putU8(SIM_Rssi);
        bc.putU8(CoolectType);

        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // The size is checked against the same 32 used in getBuffer before any field is read.
        BufferUtil.checkBufferSize(buffer, 32);
        BufferConverter bc = new BufferConverter(buffer);
        Longitude = bc.getDouble();
        Latitude = bc.getDouble();
        Altitude = bc.getDouble();
        Voltage = bc.getU16();
        station_id = bc.getU16();
        SatelliteNumber = bc.getU8();
        SIM_State = bc.getU8();
        SIM_Rssi = bc.getU8();
        CoolectType = bc.getU8();
    }

    @Override
    public String toString() {
        return "{" +
                "，Longitude:" + Longitude +
                "，Latitude:" + Latitude +
                "，Altitude:" + Altitude +
                "，Voltage:" + Voltage +
                "，station_id:" + station_id +
                "，SatelliteNumber:" + SatelliteNumber +
                "，SIM_State:" + SIM_State +
                "，SIM_Rssi:" + SIM_Rssi +
                "，CoolectType:" + CoolectType +
                '}';
    }
}
