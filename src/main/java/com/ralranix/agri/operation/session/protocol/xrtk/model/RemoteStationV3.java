/*
 * Decodes a 28-byte station record: three doubles for position, a 16-bit station ID, then one byte
 * each for signal strength and radio channel.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

public class RemoteStationV3 implements BufferDeserializable {
    public double Longitude;
    public double Latitude;
    public double Altitude;
    public int station_id;
    /**
     * rssi
     **/
    public int Rssi;
    /**
     * NRF Channel : MAX 125
     **/
    public int Nrf_Channel;

    @Override
    public void setBuffer(byte[] buffer) {
        // 28 is 3 × 8 + 2 + 1 + 1, the whole record with no trailing bytes.
        BufferUtil.checkBufferSize(buffer, 28);
        BufferConverter bc = new BufferConverter(buffer);
        Longitude = bc.getDouble();
        Latitude = bc.getDouble();
        Altitude = bc.getDouble();
        station_id = bc.getU16();
        // Rssi and Nrf_Channel are read as unsigned single bytes, so each falls in the range 0 to
        // 255.
        Rssi = bc.getU8();
        Nrf_Channel = bc.getU8();
    }

    @Override
    public String toString() {
        return "RemoteStationV3{" +
                "，Longitude:" + Longitude +
                "，Latitude:" + Latitude +
                "，Altitude:" + Altitude +
                "，pos_mode:" + station_id +
                "，Req_type:" + Rssi +
                "，remote_station_id:" + Nrf_Channel +
                '}';
    }
}
