/*
 * Decodes an identity reply of exactly 28 bytes: a 12-byte ID followed by four unsigned 32-bit
 * words for type, hardware version, firmware version and flight time; any other length is ignored
 * and the fields keep their previous values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

public class FCInfoResult implements BufferDeserializable{
    public byte[] id;
    public long type;
    public long hwVersion;
    public long fwVersion;
    public long flightTime;

    @Override
    public void setBuffer(byte[] data) {
        if (data == null) return;
        if(data.length !=28) return;
        BufferConverter bc = new BufferConverter(data);
        id = bc.getBytes(12);
        type = bc.getU32();
        hwVersion = bc.getU32();
        fwVersion = bc.getU32();
        flightTime = bc.getU32();
    }

    @Override
    public String toString() {
        return "ID=" + HexString.valueOf(id) +
                ", 类型=" + type +
                ", 硬件版本=" + getVersionString(hwVersion) +
                ", 固件版本=" + getVersionString(fwVersion) +
                ", 飞行时间=" + flightTime;
    }

    /**
     * Splits a packed version word into major (top byte), minor (next byte) and build (low 16
     * bits); for example 0x0103000A gives "1.3.10".
     */
    public static String getVersionString(long version){
        long major = (version >> 24) & 0xff;
        long minor = (version >> 16) & 0xff;
        long build = (version >> 0) & 0xffff;
        return major + "." + minor + "." + build;
    }
}
