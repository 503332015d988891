/*
 * Packs go-home settings into a 20-byte payload: four one-byte values, then a signed 32-bit
 * Longitude and Latitude, then two signed 16-bit heights. The object can be built empty and filled
 * through chained setters. It can also be filled at once through the eight-argument constructor,
 * whose parameter order matches the write order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetGoHomeConfigData implements BufferSerializable {

    /**
     * Field names are capitalised, so the setters assign them without this: their lowercase
     * parameters are distinct identifiers in Java.
     */
    private int Flag;
    private int TfMode;
    private int HeadMode;
    private int Speed;
    private int Longitude;
    private int Latitude;
    private int Height;
    private int TfHeight;

    public SetGoHomeConfigData() {
    }

    public SetGoHomeConfigData(int Flag, int TfMode, int HeadMode, int Speed, int Longitude, int Latitude, int Height, int TfHeight) {
        this.Flag = Flag;
        this.TfMode = TfMode;
        this.HeadMode = HeadMode;
        this.Speed = Speed;
        this.Longitude = Longitude;
        this.Latitude = Latitude;
        this.Height = Height;
        this.TfHeight = TfHeight;
    }

    public SetGoHomeConfigData setFlag(int flag) {
        Flag = flag;
        return this;
    }

    public SetGoHomeConfigData setTfMode(int tfMode) {
        TfMode = tfMode;
        return this;
    }

    public SetGoHomeConfigData setHeadMode(int headMode) {
        HeadMode = headMode;
        return this;
    }

    public SetGoHomeConfigData setSpeed(int speed) {
        Speed = speed;
        return this;
    }

    public SetGoHomeConfigData setLongitude(int longitude) {
        Longitude = longitude;
        return this;
    }

    public SetGoHomeConfigData setLatitude(int latitude) {
        Latitude = latitude;
        return this;
    }

    public SetGoHomeConfigData setHeight(int height) {
        Height = height;
        return this;
    }

    public SetGoHomeConfigData setTfHeight(int tfHeight) {
        TfHeight = tfHeight;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Written bytes are Flag 0, TfMode 1, HeadMode 2, Speed 3, Longitude 4-7, Latitude 8-11,
        // Height 12-13 and TfHeight 14-15; bytes 16-19 are not written here.
        BufferConverter converter = new BufferConverter(20);
        converter.putU8(Flag);
        converter.putU8(TfMode);
        converter.putU8(HeadMode);
        converter.putU8(Speed);

        converter.putS32(Longitude);
        converter.putS32(Latitude);

        // Both heights use signed 16-bit slots, so negative values such as -3 fit, within
        // -32768..32767.
        converter.putS16(Height);
        converter.putS16(TfHeight);
        return converter.buffer();
    }
}
