/*
 * An immutable value object: the constructor fixes both coordinates, and toString prints them for
 * logs.
 */
package com.ralranix.agri.protocol.cors.model;

/**
 * The position (degrees) a CORS session reports to the caster as its GGA sentence.
 */
public class GGAInfo {
    private final double lat;
    private final double lng;

    public GGAInfo(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "GGAInfo{lat=" + lat + ", lng=" + lng + '}';
    }
}
