/*
 * An immutable request value: the id and both coordinates are fixed at construction, and toString
 * prints all three.
 */
package com.ralranix.agri.protocol.cors.model;

/**
 * What a cloud RTCM request asks for: the base station id and the rover position (degrees).
 */
public class XRTCMInfo {
    private final long id;
    private final double lat;
    private final double lng;

    public XRTCMInfo(long id, double lat, double lng) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Widens an int id to long, so both constructors build the same object.
     */
    public XRTCMInfo(int id, double lat, double lng) {
        this((long) id, lat, lng);
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "XRTCMInfo{id=" + id + ", lat=" + lat + ", lng=" + lng + '}';
    }
}
