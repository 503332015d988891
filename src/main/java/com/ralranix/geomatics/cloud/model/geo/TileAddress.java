/*
 * Carries the reply's status and message beside the address string in data.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * Address of the satellite-image tile server, as the image service reports it.
 */
public class TileAddress {
    public int status;
    public String message;
    public String data;
}
