/*
 * Decodes a battery status frame field by field through a BufferConverter, which takes each value
 * in turn from the start of the array. Values stay in raw units, and the caller scales them.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

/**
 * Battery status frame (command 20), 58 bytes in this order: module status, battery type and
 * version (U8), voltage (U16, 0.1 V), series (U8), design and real capacity and status (U32),
 * current (S16), remaining time (U32), 12 cell voltages (U16, mV), 3 temperatures (S16),
 * state of charge (U16, 0.1 %) and cycle count (U16).
 */
public class BatteryStatus implements BufferDeserializable {
    public int moduleStatus;
    public int batteryType;
    public int version;
    public int voltage;
    public int series;
    /**
     * U32 fields are held in long because an int would turn values above 2147483647 negative.
     */
    public long designCapacity;
    public long realCapacity;
    public long status;
    /**
     * S16 values read into int keep their sign, so a negative current or temperature survives.
     */
    public int current;
    public long remainTime;
    /**
     * Fixed-size arrays that each setBuffer call overwrites in place rather than replacing.
     */
    public int[] cellVoltage = new int[12];
    public int[] temperature = new int[3];
    public int soc;
    public int cycleTime;

    /**
     * 3 + 2 + 1 + 12 + 2 + 4 + 24 + 6 + 2 + 2 bytes, matching the read order in setBuffer.
     */
    public static final int SIZE = 58;

    private byte[] buffer;

    public byte[] getBuffer() {
        return buffer;
    }

    /** A null or short frame leaves every field unchanged. */
    @Override
    public void setBuffer(byte[] data) {
        if (data == null || data.length < SIZE) return;
        // The array is kept by reference, and bytes past the first 58 are ignored.
        buffer = data;
        BufferConverter bc = new BufferConverter(data);
        moduleStatus = bc.getU8();
        batteryType = bc.getU8();
        version = bc.getU8();
        // Raw 504 means 50.4 V.
        voltage = bc.getU16();
        series = bc.getU8();
        designCapacity = bc.getU32();
        realCapacity = bc.getU32();
        status = bc.getU32();
        current = bc.getS16();
        remainTime = bc.getU32();
        for (int i = 0; i < cellVoltage.length; i++) {
            // Raw 3850 means 3850 mV, which is 3.85 V.
            cellVoltage[i] = bc.getU16();
        }
        for (int i = 0; i < temperature.length; i++) {
            temperature[i] = bc.getS16();
        }
        // Raw 875 means 87.5 %.
        soc = bc.getU16();
        cycleTime = bc.getU16();
    }

    @Override
    public String toString() {
        return "BatteryStatus{" +
                "moduleStatus=" + moduleStatus +
                ", batteryType=" + batteryType +
                ", version=" + version +
                ", voltage=" + voltage +
                ", series=" + series +
                ", designCapacity=" + designCapacity +
                ", realCapacity=" + realCapacity +
                ", status=" + status +
                ", current=" + current +
                ", remainTime=" + remainTime +
                ", cellVoltage=" + Arrays.toString(cellVoltage) +
                ", temperature=" + Arrays.toString(temperature) +
                ", soc=" + soc +
                ", cycleTime=" + cycleTime +
                '}';
    }
}
