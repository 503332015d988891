/*
 * A public-field result with its location nested under geometry, read as geometry.location. Any
 * missing level stays null.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * One result of the place text search: the place's name, address and location.
 */
public class PlaceInfo {
    public String name;
    public String formatted_address;
    public String place_id;
    public Geometry geometry;

    public static class Geometry {
        public ElevationInfo.LatLng location;
    }
}
