/*
 * Links pass an endpoint along with received packs, and sessions take one to address a send.
 */
package com.ralranix.agri.operation.session.core;

/**
 * Identifies a destination or source by its raw address bytes.
 */
public interface IEndPoint {
    byte[] getAddress();
}
