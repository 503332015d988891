/*
 * Stores a four-byte endpoint address built from dotted decimal text, eight decimal digits or a
 * raw byte array, and prints it back as dotted text. Both constructors end in setBytes, which
 * copies into one fixed array in reverse of the text order. toString, equals and hashCode all read
 * that same array.
 */
package com.ralranix.agri.operation.session.link.usb;

import com.ralranix.agri.operation.session.core.IEndPoint;

import java.util.Arrays;

public class UsbEndPoint implements IEndPoint {

    private static final int ADDRESS_SIZE = 4;

    /**
     * Index 0 holds the last group of the text form and index 3 holds the first.
     */
    private byte[] mAddress = new byte[ADDRESS_SIZE];

    /**
     * 根据给定的地址生成一个EndPoint
     *
     * @param address 点分十进制表示的IP地址,(如：192.168.1.104)
     */
    public UsbEndPoint(String address) {
        if (null != address) {
            if (address.contains(".")) {
                //说明是点分十进制表示的IP地址
                String[] bytes = address.split("\\.");
                if (bytes.length != 4) {
                    throw new IllegalArgumentException(address + "is illegal format");
                }
                int b1 = Integer.parseInt(bytes[3], 10);
                int b2 = Integer.parseInt(bytes[2], 10);
                int b3 = Integer.parseInt(bytes[1], 10);
                int b4 = Integer.parseInt(bytes[0], 10);

                // The byte cast keeps only the low eight bits, so a part of 300 is stored and
                // printed as 44.
                byte addr[] = {(byte) b1, (byte) b2, (byte) b3, (byte) b4};
                setBytes(addr);
            } else {
                int len = address.length();
                if (len != 8) {//每个字节占2个字符，共8个字符
                    throw new IllegalArgumentException(address + "is illegal format");
                }
                // Each two-character slice is parsed as decimal, so "01020304" stores {4, 3, 2, 1}
                // and prints as 1.2.3.4.
                int b1 = Integer.parseInt(address.substring(6, len), 10);
                int b2 = Integer.parseInt(address.substring(4, len - 2), 10);
                int b3 = Integer.parseInt(address.substring(2, len - 4), 10);
                int b4 = Integer.parseInt(address.substring(0, len - 6), 10);

                byte addr[] = {(byte) b1, (byte) b2, (byte) b3, (byte) b4};
                setBytes(addr);
            }
        } else {
            throw new IllegalArgumentException("Address string is null");
        }
    }

    /**
     * 根据给定的地址生成一个EndPoint
     *
     * @param address 以字节形式表示的地址，可直接用于创建数据包。
     */
    public UsbEndPoint(byte[] address) {
        setBytes(address);
    }


    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof UsbEndPoint) {
                return Arrays.equals(mAddress, ((UsbEndPoint) obj).getAddress());
            } else if(obj instanceof String) {
                return toString().equalsIgnoreCase(obj.toString());
            } else if(obj instanceof byte[]) {
                return Arrays.equals(mAddress, (byte[]) obj);
            }
        } catch (IllegalArgumentException ex) {
            //nothing to do
        }
        return false;
    }

    /**
     * 地址的点分十进制表示。
     *
     * @return 地址的点分十进制表示。
     */
    @Override
    public String toString() {
        // The & 0xff maps a stored -1 to 255, so every group prints in the range 0 to 255.
        return (mAddress[3] & 0xff) + "." + (mAddress[2] & 0xff) + "." + (mAddress[1] & 0xff) + "." + (mAddress[0] & 0xff);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mAddress);
    }

    /**
     * 获取地址的字节形态。
     *
     * @return 地址的字节形态。
     */
    @Override
    public byte[] getAddress() {
        // Returns the internal array, so writes through it change this endpoint and its hash.
        return mAddress;
    }

    /**
     * 根据给定字节设置EndPoint的地址
     *
     * @param bytes 以字节形式表示的地址
     */
    private void setBytes(byte[] bytes) {
        if (null != bytes) {
            // Copies each byte, so the caller's array is not kept; null or any length other than
            // four is rejected.
            if (bytes.length == ADDRESS_SIZE) {
                //copy bytes
                mAddress[0] = bytes[0];
                mAddress[1] = bytes[1];
                mAddress[2] = bytes[2];
                mAddress[3] = bytes[3];
            } else {
                throw new IllegalArgumentException("Illegal address size");
            }
        } else {
            throw new IllegalArgumentException("Address is null");
        }
    }
}
