/*
 * Decodes a device identity record read in fixed order from a single cursor: chip ID, model, modem
 * and SIM identifiers, the GPS, hardware, software, boot, radio and 4G versions, and the serial
 * number. Longer buffers append two more IMEI and two more ICCID slots, and after those an area
 * code byte and a hardware status byte.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

public class DeviceInfo implements BufferDeserializable {
    /**
     * 设备ID：stm32 ID
     */
    public byte[] dev_id;
    /**
     * 设备型号
     */
    public int dev_model;
    /**
     * IMEI
     */
    public byte[] IMEI;
    /**
     * ICCID
     */
    public byte[] ICCID;
    /**
     * GPS版本
     */
    public byte[] GPSVersion;
    /**
     * 硬件版本
     */
    public long HardwareVersion;
    /**
     * 软件版本
     */
    public long SoftWareVersion;
    /**
     * 引导版本
     */
    public long BootVersion;
    /**
     * NRF版本
     */
    public long NRFVersion;
    /**
     * 4G版本
     */
    public long _4GVersion;
    /**
     * 随机4个byte+字符串
     */
    public byte[] SN;
    /**
     * NRF硬件版本
     */
    public long NRFHardwareVersion;
    /**
     * IMEI2
     */
    public byte[] IMEI2;
    /**
     * IMEI3
     */
    public byte[] IMEI3;
    /**
     * ICCID2
     */
    public byte[] ICCID2;
    /**
     * ICCID3
     */
    public byte[] ICCID3;
    /**
     * 行政区划ID
     */
    public int AreaCode;
    /**
     * 硬件状态
     */
    public int HardwareStatus;

    public static final int MODULE_XRTK2_2G = 2;
    public static final int MODULE_XRTK2_4G = 4;
    public static final int MODULE_XRTK3 = 3;
    //T3三网关黑色
    public static final int FIX_THREE_GATEWAYS = 5;
    //T3三网关黄色
    public static final int MOVE_THREE_GATEWAYS = 6;

    /**
     * The full record takes 172 bytes, but the size check asks only for 100. The extra IMEI/ICCID
     * slots are read only when the buffer holds them; otherwise they are left empty.
     */
    @Override
    public void setBuffer(byte[] buffer) {
        // 100 is the size of the fields through NRFHardwareVersion: 12 + 1 + 16 + 20 + 15 + 5 × 4
        // + 12 + 4.
        BufferUtil.checkBufferSizeAtLeast(buffer, 100);

        BufferConverter bc = new BufferConverter(buffer);
        dev_id = bc.getBytes(12);
        dev_model = bc.getU8();
        IMEI = bc.getBytes(16);
        ICCID = bc.getBytes(20);
        GPSVersion = bc.getBytes(15);
        HardwareVersion = bc.getU32();
        SoftWareVersion = bc.getU32();
        BootVersion = bc.getU32();
        NRFVersion = bc.getU32();
        _4GVersion = bc.getU32();
        SN = bc.getBytes(12);
        NRFHardwareVersion = bc.getU32();
        // 172 is 100 + 16 + 16 + 20 + 20, where the ICCID3 slot ends.
        if (buffer.length >= 172) {
            IMEI2 = bc.getBytes(16);
            IMEI3 = bc.getBytes(16);
            ICCID2 = bc.getBytes(20);
            ICCID3 = bc.getBytes(20);
        } else {
            // All four fields share one empty array, so callers see length 0 rather than null.
            IMEI2 = IMEI3 = ICCID2 = ICCID3 = new byte[0];
        }
        // The two extra bytes bring the record to 174. Unless the buffer is longer than 172,
        // AreaCode and HardwareStatus keep their previous values, which are 0 on a new object.
        if (buffer.length > 172) {
            AreaCode = bc.getU8();
            HardwareStatus = bc.getU8();
        }
    }
}
