/*
 * Versioned route record that converts itself to and from bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

abstract class FCRouteRecord {
    public abstract int getVersionCode();

    public abstract byte[] getBytes();

    public abstract void setBytes(byte[] data);
}
