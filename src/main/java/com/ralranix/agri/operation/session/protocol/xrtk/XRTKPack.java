/*
 * Models one XRTK frame (command id, 32-bit protocol version and payload) and converts it to and
 * from bytes. getBuffer builds a 10-byte header of 0x5B, a checksum, the little-endian payload
 * length, four version bytes, a zero byte and the command id, then appends the payload. setBuffer
 * parses the same layout back. Version bytes pass through XRTKProtocolVersion in both directions,
 * and checksum is also used by XRTKProtocolAdapter when it reads frames.
 */
package com.ralranix.agri.operation.session.protocol.xrtk;

import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.util.HexString;

public class XRTKPack implements IPack {

    private static final int SYM = 0x5B;

    public int commandId;

    public long version;

    public byte[] data;

    public XRTKPack() {
    }

    public XRTKPack(byte[] buffer) {
        setBuffer(buffer);
    }

    @Override
    public byte[] getBuffer() {

        // crc8, payload(command_id, data)

        // sign -> 1b
        // crc8 -> 1b
        // content columns -> 2b
        // version -> 4b
        // private -> 1b
        // command id -> 1b
        // data -> NB

        int length_data = data == null ? 0 : data.length;

        // The header is 10 bytes, so a 3-byte payload produces a 13-byte frame.
        byte[] buffer = new byte[length_data + 10];

        // sign
        buffer[0] = SYM;

        // The checksum covers only the command id and the payload, not the header bytes.
        buffer[1] = checksumPayload((byte) (commandId & 0xFF), data);

        // length
        buffer[2] = (byte) (length_data & 0xFF);
        // The length is stored little-endian and only its low 16 bits are kept, so a payload
        // longer than 65535 bytes gets a wrapped length.
        buffer[3] = (byte) ((length_data & 0xFF00) >> 8);

        // version
        byte[] buffer_version = XRTKProtocolVersion.from(version).toBytes();
        buffer[4] = buffer_version[0];
        buffer[5] = buffer_version[1];
        buffer[6] = buffer_version[2];
        buffer[7] = buffer_version[3];
        buffer[8] = 0x00;
        buffer[9] = (byte) (commandId & 0xFF);

        if (length_data > 0) {
            System.arraycopy(data, 0, buffer, 10, length_data);
        }

        return buffer;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }

        // minimum
        if (buffer.length < 10) {
            throw new IllegalArgumentException("invalid buffer size=" + buffer.length);
        }

        // length
        int data_columns = (buffer[2] & 0xFF) | ((buffer[3] & 0xFF) << 8);
        // The declared length must equal the number of bytes after the header; for example, a
        // 13-byte buffer needs 03 00 at offsets 2–3.
        if (data_columns != (buffer.length - 10)) {
            throw new IllegalArgumentException("invalid buffer(data cloumns)=" + data_columns);
        }

        // version
        version = XRTKProtocolVersion.from(buffer, 4).toLong();

        commandId = buffer[9] & 0xFF;

        // A zero-length payload leaves data null rather than an empty array, and getBuffer treats
        // both as length 0.
        data = null;

        if (data_columns > 0) {
            data = new byte[data_columns];
            System.arraycopy(buffer, 10, data, 0, data_columns);
        }
    }

    public static XRTKPack create(int commandId, long version, byte[] data) {
        XRTKPack pack = new XRTKPack();
        pack.commandId = commandId;
        pack.version = version;
        pack.data = data;
        return pack;
    }

    @Override
    public String toString() {
        return "{" +
            "command_id=" + commandId +
            ", version=" + XRTKProtocolVersion.from(version) +
            ", data=" + HexString.valueOf(data) +
            '}';
    }

    /**
     * Starts from the command byte, adds each payload byte as unsigned and keeps the low 8 bits. A
     * negative starting value does not change that low byte. Example: command 0x05 with payload 10
     * FF gives 5+16+255 = 276, which is stored as 0x14.
     */
    public static byte checksumPayload(byte command_id, byte[] data) {
        int sum = command_id;

        if (data == null) {
            return (byte) sum;
        }

        for (int index = 0; index < data.length; index++) {
            sum += (data[index] & 0xFF);
        }

        return (byte) (sum & 0xFF);
    }

    /**
     * Adds count unsigned bytes starting at offset and keeps the low 8 bits, returned widened to a
     * short.
     */
    public static short checksum(byte[] buffer, int offset, int count) {
        int crc = 0;
        for (int index = offset; index < count + offset; index++) {
            crc += (buffer[index] & 0xFF);
        }
        return (short) (crc & 0xFF);
    }

    private static byte[] versionToBytes(int v0, int v1, int v2) {
        long version = (v0 << 24) + (v1 << 16) + v2;
        return new byte[]{
            (byte) (version & 255L),
            (byte) ((version >> 8) & 255L),
            (byte) ((version >> 16) & 255L),
            (byte) ((version >> 24) & 255L)
        };
    }
}
