/*
 * Encodes a network selector byte followed by an ASCII "apn,name,pwd" string, with no terminator
 * or length field after it.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.nio.charset.StandardCharsets;

public class SetXLink5In1NetworkAPNData implements BufferSerializable {

    private final int network;
    private final String apn;
    private final String name;
    private final String pwd;

    public SetXLink5In1NetworkAPNData(int network, String apn, String name, String pwd) {
        this.network = network;
        this.apn = apn;
        this.name = name;
        this.pwd = pwd;
    }

    @Override
    public byte[] getBuffer() {
        String apnInfo;
        // All three strings must be non-null; if any is null the text is dropped and the payload
        // is the network byte alone.
        if ((null != apn) && (null != name) && (null != pwd)) {
            apnInfo = apn + "," + name + "," + pwd;
        } else {
            apnInfo = "";
        }
        // US_ASCII turns characters outside ASCII into '?', keeping one byte per character.
        byte[] networkApn = apnInfo.getBytes(StandardCharsets.US_ASCII);

        // E.g. network 1 with "net", "u", "p" gives "net,u,p", 7 bytes, so 8 in total.
        int len = 1 + networkApn.length;
        BufferConverter converter = new BufferConverter(len);

        converter.putU8(network);
        converter.putBytes(networkApn);

        return converter.buffer();
    }
}
