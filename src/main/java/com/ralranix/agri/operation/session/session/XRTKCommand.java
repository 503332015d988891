/*
 * Models one command frame: it builds an outgoing byte frame from a command id, version and
 * payload, parses an incoming frame back into those fields, and converts reply bytes into a typed
 * result. getBuffer and setBuffer share one layout: a 10-byte header, then the payload. The header
 * holds a prefix, a checksum, a little-endian payload length, four version bytes, a reserved zero
 * and the command id. onResult picks its conversion from the result class given to the
 * constructor.
 */
package com.ralranix.agri.operation.session.session;

import com.ralranix.agri.operation.session.core.ICommand;
import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BitConvert;
import com.ralranix.agri.operation.session.util.HexString;
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion;

public class XRTKCommand<RESULT> implements ICommand<RESULT>, IPack {

    /**
     * Written as the first byte of every frame getBuffer builds; setBuffer never reads byte 0.
     */
    public static final int PREFIX = 0x5B;
    private int commandId = 0;
    private byte[] data;
    private boolean responseOnly;
    /**
     * Kept as a long and converted through XRTKProtocolVersion to the four header bytes and back.
     */
    private long version;
    private Class<RESULT> resultType;
    private boolean noResponse;


    public XRTKCommand(Class<RESULT> resultType) {
        this.resultType = resultType;
    }

    public XRTKCommand() {
    }

    @Override
    public String toString() {
        // resultType is null after the no-argument constructor, which prints as null.
        return "{" + "command_id=" + commandId +
                ", version=" + XRTKProtocolVersion.from(version) +
                ", data=" + HexString.valueOf(data) +
                ", result_type=" + (resultType == null ? null : resultType.getSimpleName()) +
                ", noResponse=" + noResponse +
                ", responseOnly=" + responseOnly +
                '}';
    }

    public boolean isNoResponse() {
        return noResponse;
    }

    public void setNoResponse(boolean noResponse) {
        this.noResponse = noResponse;
    }

    @Override
    public RESULT onResult(byte[] datas) {
        Class<RESULT> type = resultType;
        if (type == null)
            return null;
        // Such types are created with their no-argument constructor and filled from the reply
        // bytes. If creation fails, the stack trace is printed and the branches below end in null.
        if (BufferDeserializable.class.isAssignableFrom(type)) {
            if (datas == null)
                return null;
            try {
                RESULT result = type.newInstance();
                ((BufferDeserializable) result).setBuffer(datas);
                return result;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // True only when the first byte is 0x01; a null or empty reply gives false, not null.
        if (type == Boolean.class) {
            if (datas == null)
                return (RESULT) Boolean.FALSE;
            if (datas.length == 0)
                return (RESULT) Boolean.FALSE;
            return (RESULT) Boolean.valueOf(datas[0] == 0x01);
        } else if (type == Integer.class) {
            if (datas == null)
                return null;
            if (datas.length == 0)
                return null;
            if (datas.length == 1)
                return (RESULT) Integer.valueOf(datas[0] & 0xff);
            if (datas.length == 2)
                return (RESULT) Integer.valueOf(BitConvert.toS16(datas, 0));
            if (datas.length == 4)
                return (RESULT) Integer.valueOf(BitConvert.toS32(datas, 0));
        } else if (type == Long.class) {
            if (datas == null)
                return null;
            if (datas.length == 0)
                return null;
            if (datas.length == 1)
                return (RESULT) Long.valueOf(datas[0] & 0xff);
            if (datas.length == 2)
                return (RESULT) Long.valueOf(BitConvert.toU16(datas, 0));
            if (datas.length == 4)
                return (RESULT) Long.valueOf(BitConvert.toU32(datas, 0));
            if (datas.length == 8)
                return (RESULT) Long.valueOf(BitConvert.toS64(datas, 0));
        } else if (type == Float.class) {
            if (datas == null)
                return null;
            if (datas.length == 0)
                return null;
            if (datas.length == 4)
                return (RESULT) Float.valueOf(BitConvert.getFloat(datas, 0));
        } else if (type == Double.class) {
            if (datas == null)
                return null;
            if (datas.length == 0)
                return null;
            if (datas.length == 8)
                return (RESULT) Double.valueOf(BitConvert.getDouble(datas, 0));
        }
        // Reached for any other result type, or for a length no branch above accepts.
        return null;
    }


    @Override
    public byte[] getBuffer() {
        // A null payload counts as empty, so the frame is just the 10-byte header.
        int data_len = data == null ? 0 : data.length;
        byte[] buffer = new byte[data_len + 10];
        buffer[0] = (byte) PREFIX;
        // The checksum covers the low byte of the command id plus every payload byte.
        buffer[1] = checksumPayload((byte) (commandId & 0xFF), data);
        // The length is stored low byte first and only its low 16 bits fit. For example, 300 bytes
        // (0x12C) are written as 0x2C then 0x01.
        buffer[2] = (byte) (data_len & 0x00FF);
        buffer[3] = (byte) ((data_len & 0x0FF00) >> 8);
        byte[] v = XRTKProtocolVersion.from(version).toBytes();
        buffer[4] = v[0];
        buffer[5] = v[1];
        buffer[6] = v[2];
        buffer[7] = v[3];
        buffer[8] = 0;//reserved
        buffer[9] = (byte) (commandId & 0x0FF);
        if (data_len > 0)
            System.arraycopy(data, 0, buffer, 10, data_len);
        return buffer;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null)
            throw new NullPointerException("buffer");
        if (buffer.length < 10)
            throw new IllegalArgumentException("invalid buffer size=" + buffer.length);
        // Rebuilds the little-endian length, which must equal the bytes after the header, so extra
        // or missing payload bytes are rejected. The checksum byte is not read here.
        int data_len = ((buffer[2] & 0xFF) | ((buffer[3] & 0xFF) << 8));
        if (data_len != buffer.length - 10)
            throw new IllegalArgumentException("invalid buffer(data cloumns)=" + data_len);
        version = XRTKProtocolVersion.from(buffer, 4).toLong();
        commandId = buffer[9] & 0x0FF;
        // Reset first so a frame with no payload leaves data null rather than keeping the earlier
        // array.
        data = null;
        if (data_len > 0) {
            data = new byte[data_len];
            System.arraycopy(buffer, 10, data, 0, data_len);
        }

    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public byte[] getData() {
        // Returns the stored array itself; setData stores the caller's array the same way.
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isResponseOnly() {
        return responseOnly;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public XRTKCommand<RESULT> setResponseOnly(boolean responseOnly) {
        this.responseOnly = responseOnly;
        return this;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * Adds the id and each payload byte, wrapping modulo 256. For example, id 0x10 with payload
     * {0xF0, 0x05} sums to 0x105, giving 0x05.
     */
    private static byte checksumPayload(byte id, byte[] data) {
        byte checksum = id;
        if (data == null) return checksum;
        for (int i = 0; i < data.length; i++) {
            checksum += data[i] & 0xFF;
        }
        return (byte) (checksum & 0xFF);
    }
}
