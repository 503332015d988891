/*
 * Converts a station configuration to and from a fixed 55-byte record. getBuffer writes the
 * 48-byte name, then a 16-bit id, then five 8-bit settings, and setBuffer reads them back in that
 * same order. getStationName decodes the name only up to its first zero byte, as UTF-8.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

import java.nio.charset.Charset;

public class StationConfig implements BufferSerializable, BufferDeserializable {

    /**
     * Some of these constants share a value (MOBILE_STATION and BT are both 2), so a raw number
     * alone does not show which group it belongs to.
     */
    public static final int FIXED_STATION = 1;
    public static final int MOBILE_STATION = 2;
    public static final int BT = 2;
    public static final int SIM = 4;
    public static final int NRF = 1;
    public static final int ROVER = 3;

    /**
     * The 55-byte layout counts on exactly 48 bytes here; setBuffer fills this array in place
     * rather than replacing it.
     */
    public byte[] Station_Name = new byte[48];
    public int Station_id;
    public int WorkMode;
    public int Module_Port;
    public int Rtcm_Tx_Port;
    public int Rtcm_Rx_Port;
    public int NRF_Channel;
    @Override
    public byte[] getBuffer() {
        // 55 = 48 name bytes + 2 for the id + 5 one-byte fields.
        BufferConverter converter = new BufferConverter(55);
        converter.putBytes(this.Station_Name);
        converter.putU16(this.Station_id);
        converter.putU8(this.WorkMode);
        converter.putU8(this.Module_Port);
        converter.putU8(this.Rtcm_Tx_Port);
        converter.putU8(this.Rtcm_Rx_Port);
        converter.putU8(this.NRF_Channel);
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] bytes) {
        // The size is checked before any field is read.
        BufferUtil.checkBufferSize(bytes, 55);
        BufferConverter converter = new BufferConverter(bytes);
        int i = 0;
        // Each byte is read as signed and cast back, so its bit pattern is kept.
        while (i < Station_Name.length) {
            Station_Name[i] = (byte) converter.getS8();
            i++;
        }
        // Read order must match the write order in getBuffer, or every later field shifts.
        Station_id = converter.getU16();
        WorkMode = converter.getU8();
        Module_Port = converter.getU8();
        Rtcm_Tx_Port = converter.getU8();
        Rtcm_Rx_Port = converter.getU8();
        NRF_Channel = converter.getU8();


    }

    @Override
    public String toString() {
        // Unlike getStationName, this decodes all 48 bytes with the default charset, so any
        // trailing zero bytes are included.
        return "StationConfig{" +
                "，Station_Name:" + new String(Station_Name) +
                "，Station_id:" + Station_id +
                "，WorkMode:" + WorkMode +
                "，Module_Port:" + Module_Port +
                "，Rtcm_Tx_Port:" + Rtcm_Tx_Port +
                "，Rtcm_Rx_Port:" + Rtcm_Rx_Port +
                "，NRF_Channel:" + NRF_Channel +
                '}';
    }

    public String getStationName() {
        // The length is the index of the first zero byte, or 48 if there is none; for the bytes
        // 'A','B',0,… it is 2.
        int len = findStringZero(Station_Name);
        if (len > 0) {
            return new String(Station_Name, 0, len, Charset.forName("UTF8"));
        }
        return "";
    }

    /**
     * Scans from index 0 and stops at the first zero byte or at the end of the array.
     */
    private int findStringZero(byte[] bytes) {
        int i = 0;
        while (true) {
            if (i < bytes.length) {
                if (bytes[i] == 0) {
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return i;
    }

}
