/*
 * Holds positioning settings and converts them to and from one 28-byte layout. The layout is a
 * mode byte, a request-type byte, a 16-bit station ID, then longitude, latitude and altitude as
 * doubles. getBuffer and setBuffer write and read the fields in the same order with the same
 * widths, so one layout serves both directions.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

public class RTKConfig implements BufferSerializable, BufferDeserializable {
    public static final int LOW_ACCURACY = 3;
    public static final int HIGH_ACCURACY = 1;
    public static final int MANUAL_INPUT = 2;

    /**
     * These are the listed Req_type values, and each is a distinct single bit: 1, 2, 4 and 8.
     */
    public static final int FIX_SOURCE = 1;
    public static final int MOVE_SOURCE = 2;
    public static final int QIANXUN_SOURCE = 4;
    public static final int CORS_SOURCE = 8;

    public static final int TYPE_AUXILIARY = 0;
    public static final int TYPE_CORSE = 16;

    /**
     * 3、低精度  1、高精度  2、手动输入
     */
    public int pos_mode;
    /**
     * 0、定位源(根据工点配置) 1、固定站   2、移动站    4、千寻  8、cors
     */
    public int Req_type;
    /**
     * 基站ID
     */
    public int remote_station_id;
    /**
     * 经度
     */
    public double Longitude;
    /**
     * 纬度
     */
    public double Latitude;
    /**
     * 高度
     */
    public double Altitude;

    @Override
    public byte[] getBuffer() {
        // 28 is 1 + 1 + 2 + 3 × 8. setBuffer checks against the same number, so a field added here
        // must be added there too, in the same position.
        BufferConverter bc = new BufferConverter(28);
        bc.putU8(pos_mode);
        bc.putU8(Req_type);
        bc.putU16(remote_station_id);
        bc.putDouble(Longitude);
        bc.putDouble(Latitude);
        bc.putDouble(Altitude);
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferUtil.checkBufferSize(buffer, 28);
        BufferConverter bc = new BufferConverter(buffer);
        // These reads mirror the writes in getBuffer one for one. Reordering either side alone
        // would put each value into the wrong field.
        pos_mode = bc.getU8();
        Req_type = bc.getU8();
        remote_station_id = bc.getU16();
        Longitude = bc.getDouble();
        Latitude = bc.getDouble();
        Altitude = bc.getDouble();
    }

    @Override
    public String toString() {
        return "XTRTKConfig{" +
                "，pos_mode:" + pos_mode +
                "，Req_type:" + Req_type +
                "，remote_station_id:" + remote_station_id +
                "，Longitude:" + Longitude +
                "，Latitude:" + Latitude +
                "，Altitude:" + Altitude +
                '}';
    }
}
