/*
 * Serializes caster login settings into a fixed 116-byte record: a 32-bit port, then the server,
 * user, password and mountpoint byte arrays written back to back.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class Cors implements BufferSerializable {
    public long port;
    public byte[] server = new byte[16];
    public byte[] user = new byte[32];
    public byte[] password = new byte[32];
    public byte[] mountpoint = new byte[32];

    public Cors(long port, byte[] server, byte[] user, byte[] password, byte[] mountpoint) {
        this.port = port;
        this.server = server;
        this.user = user;
        this.password = password;
        this.mountpoint = mountpoint;
    }

    @Override
    public byte[] getBuffer() {
        // 116 is 4 for the port plus 16 + 32 + 32 + 32, the lengths of the default arrays. The
        // constructor replaces those arrays, so callers must pass arrays of exactly these lengths
        // to keep this layout.
        BufferConverter bc = new BufferConverter(116);
        bc.putU32(port);
        bc.putBytes(server);
        bc.putBytes(user);
        bc.putBytes(password);
        bc.putBytes(mountpoint);
        return bc.buffer();
    }

    @Override
    public String toString() {
        // Decodes each byte array with the platform default charset, so any zero bytes in them
        // appear as NUL characters in the text.
        return "RemoteStationV3{" +
                "，port:" + port +
                "，server:" + new String(server) +
                "，user:" + new String(user) +
                "，password:" + new String(password) +
                "，mountpoint:" + new String(mountpoint) +
                '}';
    }
}
