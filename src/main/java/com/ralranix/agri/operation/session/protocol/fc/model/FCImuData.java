/*
 * Builds the fixed four-byte query (command 4 followed by three zeros) and decodes the reply into
 * raw readings from three IMUs. setBuffer reads in wire order: command and result bytes, two
 * skipped bytes, six groups of three signed 16-bit values (gyro for IMU 1 to 3, then accelerometer
 * for IMU 1 to 3), three gyro states, one skipped byte, and three accelerometer states. A null
 * reply or one shorter than 47 bytes leaves all fields untouched.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class FCImuData implements BufferSerializable,BufferDeserializable {
    public int cmd;
    public int result;
    public int[] Imu1Gyro = new int[3]; //一号惯导陀螺仪角速度
    public int[] Imu2Gyro = new int[3]; //二号惯导陀螺仪角速度
    public int[] Imu3Gyro = new int[3]; //三号惯导陀螺仪角速度
    public int[] Imu1Accel = new int[3];//一号惯导加速度
    public int[] Imu2Accel = new int[3];//二号惯导加速度
    public int[] Imu3Accel = new int[3];//三号惯导加速度
    public int[] GyroState = new int[3];//陀螺仪校准状态
    public int[] AccelState = new int[3];//加速度校准状态
    public long UpdateAt = 0;

    @Override
    public byte[] getBuffer() {
        return new byte[]{4, 0,0,0};
    }

    @Override
    public void setBuffer(byte[] data) {
        if(data == null)return;
        // 47 = 4 header bytes + 18*2 sensor bytes + 3 + 1 + 3 state bytes, exactly what the reads
        // below consume.
        if(data.length<47)return;
        BufferConverter bc = new BufferConverter(data);
        cmd = bc.getU8();
        result = bc.getU8();
        bc.offset(2);
        for (int i = 0; i < 3; i++) {
            Imu1Gyro[i] = bc.getS16();
        }
        for (int i = 0; i < 3; i++) {
            Imu2Gyro[i] = bc.getS16();
        }
        for (int i = 0; i < 3; i++) {
            Imu3Gyro[i] = bc.getS16();
        }

        for (int i = 0; i < 3; i++) {
            Imu1Accel[i] = bc.getS16();
        }
        for (int i = 0; i < 3; i++) {
            Imu2Accel[i] = bc.getS16();
        }
        for (int i = 0; i < 3; i++) {
            Imu3Accel[i] = bc.getS16();
        }
        for (int i = 0; i < 3; i++) {
            GyroState[i] = bc.getU8();
        }
        // Skips the single byte between the gyro and accelerometer state triples; without it
        // AccelState would be shifted by one byte.
        bc.offset(1);
        for (int i = 0; i < 3; i++) {
            AccelState[i] = bc.getU8();
        }
    }

    @Override
    public String toString() {
        return  "{" +
                "Imu1Gyro=" + Arrays.toString(Imu1Gyro) +
                ", Imu2Gyro=" + Arrays.toString(Imu2Gyro) +
                ", Imu3Gyro=" + Arrays.toString(Imu3Gyro) +
                ", Imu1Accel=" + Arrays.toString(Imu1Accel) +
                ", Imu2Accel=" + Arrays.toString(Imu2Accel) +
                ", Imu3Accel=" + Arrays.toString(Imu3Accel) +
                ", GyroState=" + Arrays.toString(GyroState) +
                ", AccelState=" + Arrays.toString(AccelState) +
                '}';
    }
}
