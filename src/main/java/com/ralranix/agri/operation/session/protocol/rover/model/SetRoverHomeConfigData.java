package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Home point payload of 20 bytes: flag, 7 skipped bytes, then heading mode, speed, position and
 * height.
 */
public class SetRoverHomeConfigData implements BufferSerializable {
    private int Flag; //出现错误的时候，录下此时的GPS信息。 0 ：不录，1：同时录log 日志
    private int HeadMode; // 航向模式，值见字典 C_RoverHeadModel
    private int Speed;
    private int Longitude;
    private int Latitude;
    private int Height;
    private int TfMode;
    private int TfHeight;



    @Override
    public byte[] getBuffer() {
        // 1 + 7 + 1 + 1 + 4 + 4 + 2 = 20, so the skip and field sizes must be kept in step with
        // this 20-byte size.
        BufferConverter converter = new BufferConverter(8 + 9 + 3);
        converter.putU8(Flag);
        converter.offset(7);
        converter.putU8(HeadMode);
        converter.putU8(Speed);

        converter.putS32(Longitude);
        converter.putS32(Latitude);
        // Height is sent as 16 bits; TfMode and TfHeight are not written.
        converter.putS16(Height);

        return converter.buffer();
    }

}
