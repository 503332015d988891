/*
 * Parses a link status reply: two unsigned 32-bit values and a delay byte, then three gateways,
 * each reported as rssi, disconnect and network status bytes. toString prints every parsed field
 * for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XLink5in1StatusResult implements BufferDeserializable {

    /**
     * Unsigned 32-bit values are held in long so that values above Integer.MAX_VALUE stay
     * positive.
     */
    public long utc_time;
    public long iot_msg;
    public int iotRTK_delay;

    public int gw1_rssi;
    public int gw1_disconnect;
    public int gw1_net_status;

    public int gw2_rssi;
    public int gw2_disconnect;
    public int gw2_net_status;

    public int gw3_rssi;
    public int gw3_disconnect;
    public int gw3_net_status;

    @Override
    public void setBuffer(byte[] buffer) {
        if (null == buffer) {
            return;
        }
        // Checks for at least 20 bytes and reads 18 (4 + 4 + 1, plus 3 per gateway); null or
        // shorter input leaves all fields unchanged.
        if (buffer.length < 20) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);

        this.utc_time = converter.getU32();
        this.iot_msg = converter.getU32();
        this.iotRTK_delay = converter.getU8();

        // Each gateway block is three consecutive unsigned bytes, repeated in the same order for
        // gw2 and gw3.
        this.gw1_rssi = converter.getU8();
        this.gw1_disconnect = converter.getU8();
        this.gw1_net_status = converter.getU8();

        this.gw2_rssi = converter.getU8();
        this.gw2_disconnect = converter.getU8();
        this.gw2_net_status = converter.getU8();

        this.gw3_rssi = converter.getU8();
        this.gw3_disconnect = converter.getU8();
        this.gw3_net_status = converter.getU8();

    }

    @Override
    public String toString() {
        return "XLink5in1StatusResult{" +
                "utc_time=" + utc_time +
                ", iot_msg=" + iot_msg +
                ", iotRTK_delay=" + iotRTK_delay +
                ", gw1_rssi=" + gw1_rssi +
                ", gw1_disconnect=" + gw1_disconnect +
                ", gw1_net_status=" + gw1_net_status +
                ", gw2_rssi=" + gw2_rssi +
                ", gw2_disconnect=" + gw2_disconnect +
                ", gw2_net_status=" + gw2_net_status +
                ", gw3_rssi=" + gw3_rssi +
                ", gw3_disconnect=" + gw3_disconnect +
                ", gw3_net_status=" + gw3_net_status +
                '}';
    }
}
