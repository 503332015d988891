/*
 * Decodes a paged list of module entries from a byte buffer: setBuffer reads a two-byte page
 * header, then as many whole 24-byte module records as fit, and stores them as ModuleInfo objects
 * in modules. getVersionString turns a packed 32-bit version into dotted text. getMemberString
 * renders any object's public fields by reflection, showing byte arrays in hex, and ModuleInfo
 * uses it for its text form.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ModulesResult implements BufferDeserializable {
    public int pageIndex;
    public int pageCount;
    public List<ModuleInfo> modules = new ArrayList<>();

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;

        // Buffers shorter than the two header bytes are ignored and leave the previous page,
        // including modules, untouched; the list is cleared only after this check.
        if (buffer.length < 2) return;
        modules.clear();

        final BufferConverter converter = new BufferConverter(buffer);

        pageIndex = converter.getU8();
        pageCount = converter.getU8();

        // Each record is 1+1+1+1+4+4+12 = 24 bytes, and a trailing partial record is dropped: for
        // example, 51 bytes gives (51-2)/24 = 2 records, with one byte left unread.
        final int maxLen = (buffer.length - 2) / 24;
        for (int i = 0; i < maxLen; i++) {
            final ModuleInfo info = new ModuleInfo();
            info.type = converter.getU8();
            info.index = converter.getU8();
            info.port = converter.getS8();
            info.status = converter.getU8();
            info.hardwareVersion = converter.getU32();
            info.firmwareVersion = converter.getU32();
            info.id = converter.getBytes(12);
            modules.add(info);
        }
    }

    public static class ModuleInfo {
        public int type;
        public int index;
        public int port;
        public int status;
        public long hardwareVersion;
        public long firmwareVersion;
        public byte[] id;

        /**
         * The top byte and the next byte form the first two parts and the low 16 bits form the
         * third, so 0x01020003 gives "1.2.3".
         */
        public static String getVersionString(long version) {
            final long high = (version >> 24) & 0xFF;
            final long middle = (version >> 16) & 0xFF;
            final long low = (version) & 0xFFFF;
            return high + "." + middle + "." + low;
        }

        @Override
        public String toString() {
            return getMemberString(this);
        }
    }

    /**
     * Only the page header is printed here; the entries in modules are not listed.
     */
    @Override
    public String toString() {
        return "ModulesResult{" +
                "pageIndex=" + pageIndex +
                ", pageCount=" + pageCount +
                '}';
    }

    public static String getMemberString(Object object) {
        final StringBuilder builder = new StringBuilder();
        // getFields returns public fields, including inherited ones, in no fixed order, so the
        // order of the output is not guaranteed.
        final Field[] fields = object.getClass().getFields();

        for (int i = 0; i < fields.length; i++) {
            final Field field = fields[i];
            try {
                if (field.getGenericType().equals(byte[].class)) {
                    builder.append(field.getName());
                    builder.append("=");
                    builder.append(HexString.valueOf((byte[]) field.get(object)));
                } else {
                    builder.append(field.getName());
                    builder.append("=");
                    builder.append(field.get(object));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (i < fields.length - 1) builder.append(", ");
        }
        return builder.toString();
    }
}
