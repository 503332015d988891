/*
 * Decodes a packet whose first byte gives its type; only type 2 is parsed, as ten signed 16-bit
 * values in the order roll, pitch and yaw rates, X, Y and Z acceleration, roll, pitch and yaw
 * angles, then heading. A type-2 packet therefore needs 21 bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCInsResult implements BufferDeserializable{
    public int type;//数据类型，仅解析类型 2
    public int AccelX;//X 轴加速度
    public int RollRate;//横滚角速度
    public int PitchRate;//俯仰角速度
    public int YawRate;//偏航角速度
    public int AccelY;//Y 轴加速度
    public int AccelZ;//Z 轴加速度

    public int RollAngle;//横滚角
    public int PitchAngle;//俯仰角
    public int YawAngle;//偏航角
    public int HeadingAngle;//航向角

    @Override
    public void setBuffer(byte[] data) {
        if(data == null)return;
        if(data.length <= 0)return;
        BufferConverter bc = new BufferConverter(data);
        type = bc.getU8();
        // For any other type only the type field changes; every measurement field keeps what it
        // held from the previous call, so check type before using them.
        if(type !=0x02)return;
        RollRate = bc.getS16();
        PitchRate = bc.getS16();
        YawRate = bc.getS16();

        // AccelX starts at byte 7, after the type byte and the three rates, even though it is
        // declared first among the fields.
        AccelX = bc.getS16();
        AccelY = bc.getS16();
        AccelZ = bc.getS16();

        RollAngle = bc.getS16();
        PitchAngle = bc.getS16();
        YawAngle = bc.getS16();

        HeadingAngle = bc.getS16();
    }

    @Override
    public String toString() {
        return "Result{" +
                "type=" + type +

                ", AccelX=" + AccelX +
                ", RollRate=" + RollRate +
                ", PitchRate=" + PitchRate +
                ", YawRate=" + YawRate +

                ", AccelY=" + AccelY +
                ", AccelZ=" + AccelZ +
                ", RollAngle=" + RollAngle +
                ", PitchAngle=" + PitchAngle +
                ", YawAngle=" + YawAngle +
                ", HeadingAngle=" + HeadingAngle +
                '}';
    }
}
