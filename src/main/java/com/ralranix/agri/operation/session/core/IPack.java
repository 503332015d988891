/*
 * Links write the buffer when sending and pass received packs on as IPack.
 */
package com.ralranix.agri.operation.session.core;

/**
 * The raw bytes of a pack. The buffer is mutable and can be replaced.
 */
public interface IPack {
    byte[] getBuffer();

    void setBuffer(byte[] buffer);
}
