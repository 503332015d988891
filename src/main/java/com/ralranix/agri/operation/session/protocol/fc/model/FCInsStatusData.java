/*
 * Sends the four-byte command 1 from getBuffer and decodes the reply in setBuffer: command and
 * result, two skipped bytes, a 16-bit sensor state, four single-byte flags, signed 16-bit gyro
 * roll/pitch/yaw and accelerometer X/Y/Z, then an unsigned 16-bit accelerometer magnitude, a
 * signed temperature byte and four single-byte state values. A null reply or one under 36 bytes
 * leaves every field unchanged.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCInsStatusData implements BufferSerializable, BufferDeserializable {
    public int cmd;
    public int result;
    public int sensorState;
    public int UseGPSState;
    public int Source;
    public int GyroTestState;
    public int AccelTestState;
    public int GyroRoll;  //陀螺仪数据
    public int GyroPitch;
    public int GyroYaw;

    public int AccelX;  //加速度计数据
    public int AccelY;
    public int AccelZ;

    public int AccelMod;
    public int ImuTemperature;
    public int TempState;

    public int InitState;
    public int IMUState;
    public int IMUUseIndex;

    @Override
    public byte[] getBuffer() {
        return new byte[]{1, 0, 0, 0};
    }

    @Override
    public void setBuffer(byte[] data) {
        if (data == null) return;
        // The reads below consume 29 bytes (4+2+4+12+2+2+3); the rest of a 36-byte reply is not
        // read.
        if (data.length < 36) return;
        BufferConverter bc = new BufferConverter(data);
        cmd = bc.getU8();
        result = bc.getU8();
        // Skips the two bytes after command and result so that sensorState starts at offset 4.
        bc.offset(2);
        sensorState = bc.getU16();
        UseGPSState = bc.getU8();
        Source = bc.getU8();
        GyroTestState = bc.getU8();
        AccelTestState = bc.getU8();
        GyroRoll = bc.getS16();
        GyroPitch = bc.getS16();
        GyroYaw = bc.getS16();

        AccelX = bc.getS16();
        AccelY = bc.getS16();
        AccelZ = bc.getS16();

        AccelMod = bc.getU16();
        // Signed byte, so temperatures range from -128 to 127; 0xF6 decodes as -10.
        ImuTemperature = bc.getS8();
        TempState = bc.getU8();

        InitState = bc.getU8();
        IMUState = bc.getU8();
        IMUUseIndex = bc.getU8();
    }

    @Override
    public String toString() {
        return "FCInsStatusData{" +
                "cmd=" + cmd +
                ", result=" + result +
                ", sensorState=" + sensorState +
                ", UseGPSState=" + UseGPSState +
                ", Source=" + Source +
                ", GyroTestState=" + GyroTestState +
                ", AccelTestState=" + AccelTestState +
                ", GyroRoll=" + GyroRoll +
                ", GyroPitch=" + GyroPitch +
                ", GyroYaw=" + GyroYaw +
                ", AccelX=" + AccelX +
                ", AccelY=" + AccelY +
                ", AccelZ=" + AccelZ +
                ", AccelMod=" + AccelMod +
                ", ImuTemperature=" + ImuTemperature +
                ", TempState=" + TempState +
                ", InitState=" + InitState +
                ", IMUState=" + IMUState +
                ", IMUUseIndex=" + IMUUseIndex +
                '}';
    }
}
