/*
 * Decodes a link configuration reply into public fields in one sequential pass, and lists all of
 * them in toString. The order of the get calls is the wire layout, so inserting, removing or
 * reordering one call shifts every field after it.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class DLSXLinkConfigResult implements BufferDeserializable {
    public int NetworkId;
    public int Channel;
    public int Power;
    public int Option;
    /**
     * The two addresses, ConfigEnable, Version, ReleaseDate and FirmwareType are longs because
     * they come from unsigned 32-bit reads; the rest are single unsigned bytes.
     */
    public long LocalAddress;
    public long DestinationAddress;
    public int TransmitRetries;
    public int BridgeMode;
    public int Baudrate;
    public int ConfigOption;
    public long ConfigEnable;
    public int UserMemory[];
    public int CwMode;
    public int EnableCalibration;
    public int FrequencyCalibration;
    public int PaCalibration;
    public int ScanMode;
    public int StartChannel;
    public int EndChannel;
    public int RssiAverage;
    public int RssiThreshold;
    public int Rssi;
    public int Reset;
    public int Update;
    public long Version;
    public long ReleaseDate;
    public long FirmwareType;

    @Override
    public void setBuffer(byte[] ibuffer) {
        // Buffers under 36 bytes return with every field unchanged. A null buffer throws on the
        // length read.
        if(ibuffer.length < 36)return;

        BufferConverter converter = new BufferConverter(ibuffer);

        // A new four-element array is made on each accepted parse, so a reference kept from an
        // earlier parse keeps its old values.
        UserMemory = new int[4];
        NetworkId= converter.getU8();
        Channel= converter.getU8();
        Power= converter.getU8();
        Option= converter.getU8();
        LocalAddress= converter.getU32();
        DestinationAddress= converter.getU32();
        TransmitRetries= converter.getU8();
        BridgeMode= converter.getU8();
        Baudrate= converter.getU8();
        ConfigOption= converter.getU8();
        ConfigEnable= converter.getU32();
        // UserMemory takes the four consecutive bytes between ConfigEnable and CwMode.
        UserMemory[0]= converter.getU8();
        UserMemory[1]= converter.getU8();
        UserMemory[2]= converter.getU8();
        UserMemory[3]= converter.getU8();
        CwMode= converter.getU8();
        EnableCalibration= converter.getU8();
        FrequencyCalibration= converter.getU8();
        PaCalibration= converter.getU8();
        ScanMode= converter.getU8();
        StartChannel= converter.getU8();
        EndChannel= converter.getU8();
        RssiAverage= converter.getU8();
        RssiThreshold= converter.getU8();
        Rssi= converter.getU8();
        Reset= converter.getU8();
        Update= converter.getU8();
        // These three trailing values are kept in longs, so an all-ones word such as 0xFFFFFFFF
        // shows as 4294967295, not -1.
        Version= converter.getU32();
        ReleaseDate= converter.getU32();
        FirmwareType= converter.getU32();
    }

    @Override
    public String toString() {
        // UserMemory goes through Arrays.toString, which prints null until a buffer has been
        // accepted.
        return "DLSXLinkConfigResult{" +
                "NetworkId=" + NetworkId +
                ", Channel=" + Channel +
                ", Power=" + Power +
                ", Option=" + Option +
                ", LocalAddress=" + LocalAddress +
                ", DestinationAddress=" + DestinationAddress +
                ", TransmitRetries=" + TransmitRetries +
                ", BridgeMode=" + BridgeMode +
                ", Baudrate=" + Baudrate +
                ", ConfigOption=" + ConfigOption +
                ", ConfigEnable=" + ConfigEnable +
                ", UserMemory=" + Arrays.toString(UserMemory) +
                ", CwMode=" + CwMode +
                ", EnableCalibration=" + EnableCalibration +
                ", FrequencyCalibration=" + FrequencyCalibration +
                ", PaCalibration=" + PaCalibration +
                ", ScanMode=" + ScanMode +
                ", StartChannel=" + StartChannel +
                ", EndChannel=" + EndChannel +
                ", RssiAverage=" + RssiAverage +
                ", RssiThreshold=" + RssiThreshold +
                ", Rssi=" + Rssi +
                ", Reset=" + Reset +
                ", Update=" + Update +
                ", Version=" + Version +
                ", ReleaseDate=" + ReleaseDate +
                ", FirmwareType=" + FirmwareType +
                '}';
    }
}
