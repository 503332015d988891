/*
 * Decodes a status record through a single cursor in fixed order. It covers module flags, battery
 * type, voltage, current, temperature and cell voltages, then the GNSS fix, position, accuracy and
 * time, then per-link signal and correction reception states. The record is a 95-byte base
 * followed by two optional blocks. setBuffer stops after the last block the buffer length allows,
 * and fields in skipped blocks are not reset.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

import java.util.Arrays;

public class DeviceStatus implements BufferDeserializable {
    public static final int STATUS_CODE_NOT_NO_RESPONSE = 0;
    public static final int STATUS_CODE_OK = 200;
    public static final int STATUS_CODE_NOT_FOUND = 404;
    public static final int STATUS_CODE_OUT_OF_REACH = 800;
    public static final int STATUS_CODE_OFFLINE = 801;
    public static final int STATUS_CODE_RTCM_ABNORMAL = 802;

    public long Module_Init_State;/*模块初始化标记    1/Ok  0/No  1/AM      1/JXB*/

    public int Bat_Type;/*电池类型 1/Lthium 2/LithiumUndervoltage 3/Acid  4/Charge  16/SmartLithium 18/SolarLithium*/
    public int Status;/*机体状态 0/待机  1/讨论学习中  3/正常遥控   99/故障*/

    // 动力锂电池信息
    public int Voltage;/*电池电压*/
    public int Current;/*电池电流*/
    public int Temp;/*当前的温度*/
    public int[] Vol = new int[12];/*单体电池电压*/

    // GPS基础信息
    public int Fix_mode;/*固定解状态*/
    public int SatelliteNumber;/*卫星数*/
    public double Longitude;/*经度*/
    public double Latitude;/*纬度*/
    public double Altitude;/*高度*/
    public float PosAccuracy;/*水平精度*/
    public float HgtAccuracy;/*高程精度*/
    public float Undulation;
    public long ITOW;/*ITOW*/

    public int Week;/*GPS周数*/
    public int Diff_Age;/*差分龄期*/
    public int Src_Station_id;/*基站ID*/
    public int Source;
    public int SIM_State;/*SIM卡状态*/
    public int SIM_Rssi;/*信号强度*/
    public int NRF_Rssi;/*信号强度*/
    public int MCU_State;/*MCU接收状态*/
    public int NRF_RTCM_State;/*NRF接收到差分数据的状态*/
    public int SIM_RTCM_State;/*SIM接收到差分数据的状态*/
    public int BT_RTCM_State;/*蓝牙接收到差分数据的状态*/
    public int OEM6_RTCM_State;/*OEM6接收到差分数据的状态*/
    public int CoolectType;/*采集点类型*/

    public int Progress;/*进度*/

    public int WorkMode; /*工作模式*/
    public int StatusCode;/*采集错误码*/
    public long Start_ITOW;/*开始采集时的ITOW（单位：秒）用来与采集的数据进行精确匹配*/
    public long Start_Week;/*开始采集时的Week ，用来与采集的数据进行精确匹配*/
    public int Start_Voltage;/*开始采集时的电压*/

    public float PosDev; /*采集水平精度偏差*/
    public float HgtDev; /*采集高程精度偏差*/
    public int SourceType; /*差分类型: 0/NTRIP 1/OEM6 4/NRF*/
    public int SourceStaId;
    public short SecFix_mode;/*差分固定状态*/
    public short BroadcastStatus;/*0关闭基站广播，1开启基站广播，2基站设为移动基站*/
    public int StationId;/*固定站的StationId*/
    public short snr_1;/*固定站信号强度*/

    /**
     * These match the Bat_Type values 18 and 16 listed in that field's comment. They are static
     * but not final, so any code can reassign them for every instance.
     */
    public static int SOLAR_TYPE = 18;
    public static int SMART_TYPE = 16;

    @Override
    public void setBuffer(byte[] buffer) {
        // 95 bytes is the base block: 4 + 1 + 1 + 2 + 2 + 2 + 12 × 2 + 1 + 1 + 3 × 8 + 3 × 4 + 4 +
        // 3 × 2 + 11 × 1.
        BufferUtil.checkBufferSizeAtLeast(buffer, 95);
        BufferConverter bc = new BufferConverter(buffer);
        Module_Init_State = bc.getU32();
        Bat_Type = bc.getU8();
        Status = bc.getU8();
        Voltage = bc.getU16();
        // Current and Temp are read as signed values, unlike Voltage, so readings below zero keep
        // their sign.
        Current = bc.getS16();
        Temp = bc.getS16();
        // The loop count comes from Vol's length, 12. Changing that array size shifts the offset
        // of every later field.
        for (int i = 0; i < Vol.length; i++) {
            Vol[i] = bc.getU16();
        }
        Fix_mode = bc.getU8();
        SatelliteNumber = bc.getU8();
        Longitude = bc.getDouble();
        Latitude = bc.getDouble();
        Altitude = bc.getDouble();
        PosAccuracy = bc.getFloat();
        HgtAccuracy = bc.getFloat();
        Undulation = bc.getFloat();
        // ITOW is an unsigned 32-bit value, so it is held in a long to keep values above the int
        // range.
        ITOW = bc.getU32();

        Week = bc.getU16();
        Diff_Age = bc.getU16();
        Src_Station_id = bc.getU16();
        Source = bc.getU8();
        SIM_State = bc.getU8();
        SIM_Rssi = bc.getU8();
        NRF_Rssi = bc.getU8();
        MCU_State = bc.getU8();
        NRF_RTCM_State = bc.getU8();
        SIM_RTCM_State = bc.getU8();
        BT_RTCM_State = bc.getU8();
        OEM6_RTCM_State = bc.getU8();
        CoolectType = bc.getU8();
        // Progress is the last byte of the base block and ends at offset 95.
        Progress = bc.getU8();

        // newer firmware appends extra fields; older buffers stop here
        if (buffer.length > 95) {
            // The first extension block is 1 + 2 + 4 + 2 + 2 = 11 bytes and ends at offset 106.
            WorkMode = bc.getU8();
            StatusCode = bc.getU16();
            Start_ITOW = bc.getU32();
            Start_Week = bc.getU16();
            Start_Voltage = bc.getU16();
        } else {
            // Returning here leaves WorkMode through snr_1 untouched, so a reused object keeps the
            // values from an earlier, longer record.
            return;
        }
        // The second extension block is 4 + 4 + 2 + 2 + 1 + 1 + 2 + 1 = 17 bytes starting at
        // offset 106. It is read only when the buffer is longer than 130 bytes.
        if (buffer.length > 130) {
            PosDev = bc.getFloat();
            HgtDev = bc.getFloat();
            SourceType = bc.getU16();
            SourceStaId = bc.getU16();
            // An unsigned byte, 0 to 255, fits in a short without a change of sign.
            SecFix_mode = (short) bc.getU8();
            BroadcastStatus = (short) bc.getU8();
            StationId = bc.getU16();
            snr_1 = (short) bc.getU8();
        }
    }

    @Override
    public String toString() {
        // Prints every field, including the extension fields, which show their previous or default
        // values when the buffer was short.
        return "DeviceStatusV3{" +
                "Module_Init_State=" + Module_Init_State +
                ", Bat_Type=" + Bat_Type +
                ", Status=" + Status +
                ", Voltage=" + Voltage +
                ", Current=" + Current +
                ", Temp=" + Temp +
                ", Vol=" + Arrays.toString(Vol) +
                ", Fix_mode=" + Fix_mode +
                ", SatelliteNumber=" + SatelliteNumber +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Altitude=" + Altitude +
                ", PosAccuracy=" + PosAccuracy +
                ", HgtAccuracy=" + HgtAccuracy +
                ", Undulation=" + Undulation +
                ", ITOW=" + ITOW +

                ", Week=" + Week +
                ", Diff_Age=" + Diff_Age +
                ", Src_Station_id=" + Src_Station_id +
                ", Source=" + Source +
                ", SIM_State=" + SIM_State +
                ", SIM_Rssi=" + SIM_Rssi +
                ", NRF_Rssi=" + NRF_Rssi +
                ", MCU_State=" + MCU_State +
                ", NRF_RTCM_State=" + NRF_RTCM_State +
                ", SIM_RTCM_State=" + SIM_RTCM_State +
                ", BT_RTCM_State=" + BT_RTCM_State +
                ", OEM6_RTCM_State=" + OEM6_RTCM_State +
                ", CoolectType=" + CoolectType +
                ", Progress=" + Progress +
                ", WorkMode=" + WorkMode +
                ", Start_ITOW=" + Start_ITOW +
                ", Start_Week=" + Start_Week +
                ", Start_Voltage=" + Start_Voltage +
                ", StatusCode=" + StatusCode +
                ", PosDev=" + PosDev +
                ", HgtDev=" + HgtDev +
                ", SourceType=" + SourceType +
                ", SourceStaId=" + SourceStaId +
                ", SecFix_mode=" + SecFix_mode +
                ", BroadcastStatus=" + BroadcastStatus +
                ", StationId=" + StationId +
                ", snr_1=" + snr_1 +
                '}';
    }
}
