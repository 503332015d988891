/*
 * Builds the byte payload for an APN setting: one type byte, meant to hold one of the NETWORK
 * constants, followed by the text apn,username,password.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class APN implements BufferSerializable {

    public static final int NETWORK1 = 1;
    public static final int NETWORK2 = 2;
    public static final int NETWORK3 = 3;

    public int type;
    public byte[] data;

    /**
     * The parts are joined with commas and encoded in the platform default charset, and a null
     * part appears as the text null. For example, "net", "u", "p" gives the 7-byte text net,u,p.
     */
    public static APN create(int type, String apn, String username, String password) {
        String data = apn + "," + username + "," + password;
        APN result = new APN();
        result.type = type;
        result.data = data.getBytes();
        return result;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(1 + data.length);
        bc.putU8(type);
        bc.putBytes(data);
        return bc.buffer();
    }
}
