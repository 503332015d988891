/*
 * Public-field holder. The nested LatLng pair is also used by PlaceInfo for a place's location.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * One result of the elevation lookup: the elevation (metres) at a location and the sample
 * resolution (metres).
 */
public class ElevationInfo {
    public double elevation;
    public LatLng location;
    public double resolution;

    public static class LatLng {
        public double lat;
        public double lng;
    }
}
