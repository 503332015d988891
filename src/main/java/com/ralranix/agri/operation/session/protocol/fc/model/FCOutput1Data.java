/*
 * Sends the single byte 1 and decodes the reply, but setBuffer fills only TFMode and
 * SelfCheckStatus; every other field keeps its previous value, zero on a new instance, yet
 * toString still prints all of them. A null reply or one under 33 bytes is ignored.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCOutput1Data implements BufferSerializable, BufferDeserializable {
    public int FlightTime;
    public int FlightMode;
    public int TFFlag;
    public int TakeoffState;
    public int TFMode;
    public int PowerVoltage;

    public int FCVoltage;
    public int PowerCurrent;
    public int FCCurrent;

    public int ImuXTemperature;
    public int ImuYTemperature;
    public int ImuZTemperature;

    public int AutopilotStatus;
    public int SelfCheckStatus;
    public int SensorStatus;
    public int FlightState;
    public int EngineState;
    public int SystemStatus;

    public int CurrentFlightMileage;
    public int FlightMileage;
    public int TotalFlightMileage;
    public int TotalFlightTime;

    @Override
    public void setBuffer(byte[] data) {
        if (data == null) return;
        // 33 bytes are needed because SelfCheckStatus is the byte at index 32.
        if (data.length < 33) return;
        BufferConverter bc = new BufferConverter(data);
        // only TFMode and SelfCheckStatus are read; the other bytes are skipped
        bc.offset(1);
        // After skips of 1 and 7 bytes the read position is 8, so TFMode is the byte at index 8;
        // changing either skip moves both later reads.
        bc.offset(7);
        TFMode = bc.getU8();
        // 23 more skipped bytes move the position from 9 to 32.
        bc.offset(23);
        SelfCheckStatus = bc.getU8();
    }

    @Override
    public String toString() {
        return "Result{" +
                "FlightTime=" + FlightTime +
                ", FlightMode=" + FlightMode +
                ", TFFlag=" + TFFlag +
                ", TakeoffState=" + TakeoffState +
                ", TFMode=" + TFMode +
                ", PowerVoltage=" + PowerVoltage +
                ", FCVoltage=" + FCVoltage +
                ", PowerCurrent=" + PowerCurrent +
                ", FCCurrent=" + FCCurrent +
                ", ImuXTemperature=" + ImuXTemperature +
                ", ImuYTemperature=" + ImuYTemperature +
                ", ImuZTemperature=" + ImuZTemperature +
                ", AutopilotStatus=" + AutopilotStatus +
                ", SelfCheckStatus=" + SelfCheckStatus +
                ", SensorStatus=" + SensorStatus +
                ", FlightState=" + FlightState +
                ", EngineState=" + EngineState +
                ", SystemStatus=" + SystemStatus +
                ", CurrentFlightMileage=" + CurrentFlightMileage +
                ", FlightMileage=" + FlightMileage +
                ", TotalFlightMileage=" + TotalFlightMileage +
                ", TotalFlightTime=" + TotalFlightTime +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        // Only the single command byte 1 is sent, unlike the four-byte requests used by the
        // inertial commands.
        return new byte[]{1};
    }
}
