/*
 * Builds the outgoing emulator command: a Start byte alone when no data set is given, or Start
 * followed by a packed 128-byte data set. DataSet holds every value as an int, and getBuffer
 * narrows each one to its wire width in a fixed order. The chained start and dataSet setters let a
 * caller change either part before serializing.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetEmulatorData implements BufferSerializable {
    public int Start;
    /**
     * Null selects the short four-byte form in getBuffer.
     */
    public DataSet dataSet;

    public SetEmulatorData(int start, DataSet dataSet) {
        this.Start = start;
        this.dataSet = dataSet;
    }

    public SetEmulatorData start(int start) {
        this.Start = start;
        return this;
    }

    public SetEmulatorData dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        if (dataSet == null) {
            // Only Start is written; the three bytes after it are left as the converter created
            // them.
            BufferConverter converter = new BufferConverter(4);
            converter.putU8(Start);
            return converter.buffer();
        }
        // 26 * 5 + 2 = 132 bytes: 4 header bytes plus 128 data bytes, which matches the writes
        // below exactly.
        BufferConverter converter = new BufferConverter(26 * 5 + 2);
        converter.putU8(Start);
        // Skips three bytes so that the data set starts at byte 4.
        converter.offset(3);

        // The order and width of each write fix the wire layout; reordering these calls or
        // changing a put width shifts every later field.
        converter.putS16(dataSet.XGyro);
        converter.putS16(dataSet.YGyro);
        converter.putS16(dataSet.ZGyro);
        converter.putS16(dataSet.XAccel);
        converter.putS16(dataSet.YAccel);
        converter.putS16(dataSet.ZAccel);
        converter.putS16(dataSet.RollAngle);
        converter.putS16(dataSet.PitchAngle);
        converter.putS16(dataSet.YawAngle);
        converter.putS16(dataSet.RollRate);
        converter.putS16(dataSet.PitchRate);
        converter.putS16(dataSet.YawRate);
        // The three positions occupy bytes 28 to 39 as 32-bit values.
        converter.putS32(dataSet.XPosition);
        converter.putS32(dataSet.YPosition);
        converter.putS32(dataSet.ZPosition);
        converter.putS16(dataSet.XEerthAccel);
        converter.putS16(dataSet.YEerthAccel);
        converter.putS16(dataSet.ZEerthAccel);
        converter.putS16(dataSet.XV);
        converter.putS16(dataSet.YV);
        converter.putS16(dataSet.ZV);
        converter.putS32(dataSet.Lo);
        converter.putS32(dataSet.La);
        converter.putS32(dataSet.Al);
        converter.putS16(dataSet.XINSV);
        converter.putS16(dataSet.YINSV);
        converter.putS16(dataSet.ZINSV);
        // Three signed single bytes; each value must lie in -128..127 to be represented.
        converter.putS8(dataSet.XTemp);
        converter.putS8(dataSet.YTemp);
        converter.putS8(dataSet.ZTemp);
        // Eleven one-byte flags, at bytes 73 to 83.
        converter.putU8(dataSet.UseGPSState);
        converter.putU8(dataSet.ConrolHeadErr);
        converter.putU8(dataSet.UseFlowState);
        converter.putU8(dataSet.BaroCorrectState);
        converter.putU8(dataSet.HeadErrBadFlag);
        converter.putU8(dataSet.MagState);
        converter.putU8(dataSet.GyroTestState);
        converter.putU8(dataSet.AccelTestState);
        converter.putU8(dataSet.RTKHeightErr);
        converter.putU8(dataSet.RTKPositionErr);
        converter.putU8(dataSet.UseEstimateHeadingState);
        converter.putS16(dataSet.BaroV);
        converter.putS16(dataSet.BaroPosition);
        converter.putS32(dataSet.LoHome);
        converter.putS32(dataSet.LaHome);
        converter.putS32(dataSet.AlHome);
        converter.putU8(dataSet.Status);
        converter.putU8(dataSet.DiffAge);
        converter.putU8(dataSet.NSV);
        converter.putU8(dataSet.FixMode);
        // ITOW and Week are written from ints as 32-bit unsigned values, at bytes 104 to 111.
        converter.putU32(dataSet.ITOW);
        converter.putU32(dataSet.Week);
        converter.putS16(dataSet.XGpsV);
        converter.putS16(dataSet.YGpsV);
        converter.putS16(dataSet.ZGpsV);
        converter.putS16(dataSet.GPSHead);
        converter.putU8(dataSet.Latency);
        converter.putU8(dataSet.VelocityLatency);
        converter.putU8(dataSet.GPSHeadFlag);
        converter.putU8(dataSet.RawNSV);
        converter.putS16(dataSet.GPSHeadAccuracy);
        converter.putS16(dataSet.PositioningAccuracy);
        converter.putS16(dataSet.VelocityAccuracy);
        // The last two bytes, 130 and 131, complete the 132-byte buffer.
        converter.putU8(dataSet.Mode);
        converter.putU8(dataSet.Restart);

        return converter.buffer();
    }

    /**
     * A plain value holder in which every field is an int whatever its wire width, so a value
     * outside that width, such as 300 in a one-byte field, cannot be carried intact.
     */
    public static class DataSet {
        public int XGyro;
        public int YGyro;
        public int ZGyro;
        public int XAccel;
        public int YAccel;
        public int ZAccel;
        public int RollAngle;
        public int PitchAngle;
        public int YawAngle;
        public int RollRate;
        public int PitchRate;
        public int YawRate;
        public int XPosition;
        public int YPosition;
        public int ZPosition;
        public int XEerthAccel;
        public int YEerthAccel;
        public int ZEerthAccel;
        public int XV;
        public int YV;
        public int ZV;
        public int Lo;
        public int La;
        public int Al;
        public int XINSV;
        public int YINSV;
        public int ZINSV;
        public int XTemp;
        public int YTemp;
        public int ZTemp;
        public int UseGPSState;
        public int ConrolHeadErr;
        public int UseFlowState;
        public int BaroCorrectState;
        public int HeadErrBadFlag;
        public int MagState;
        public int GyroTestState;
        public int AccelTestState;
        public int RTKHeightErr;
        public int RTKPositionErr;
        public int UseEstimateHeadingState;
        public int BaroV;
        public int BaroPosition;
        public int LoHome;
        public int LaHome;
        public int AlHome;
        public int Status;
        public int DiffAge;
        public int NSV;
        public int FixMode;
        public int ITOW;
        public int Week;

        public int XGpsV;
        public int YGpsV;
        public int ZGpsV;
        public int GPSHead;
        public int Latency;
        public int VelocityLatency;
        public int GPSHeadFlag;
        public int RawNSV;
        public int GPSHeadAccuracy;
        public int PositioningAccuracy;
        public int VelocityAccuracy;
        public int Mode;
        public int Restart;
    }
}
