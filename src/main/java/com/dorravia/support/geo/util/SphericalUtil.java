/*
 * Computes distance, heading, destination point and path length on a sphere of radius
 * EARTH_RADIUS. computeDistanceBetween and computeLength both rest on computeAngleBetween: its
 * central angle in radians, times the radius, gives metres. computeHeading and computeOffset share
 * wrap to keep their angles in [-180, 180). Inputs are read through ILatLng, and new points come
 * back as LatLng.
 */
package com.dorravia.support.geo.util;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;

import java.util.List;

/**
 * Great-circle geometry on a sphere with the WGS84 mean radius. Angles are in degrees, distances
 * in metres, headings clockwise from north.
 */
public class SphericalUtil {

    /**
     * Mean radius of the WGS84 ellipsoid, (2a + b) / 3, in metres.
     */
    public static final double EARTH_RADIUS = 6371008.8;

    private SphericalUtil() {
    }

    /**
     * Shortest distance over the sphere between two points (haversine formula).
     */
    public static double computeDistanceBetween(ILatLng from, ILatLng to) {
        // Arc length is angle times radius, so one degree of latitude along a meridian comes to
        // about 111195 m.
        return computeAngleBetween(from, to) * EARTH_RADIUS;
    }

    /**
     * Initial heading of the great circle from one point to another, in [-180, 180).
     */
    public static double computeHeading(ILatLng from, ILatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        // This is atan2 of the east and north parts of the initial direction. For example, from
        // (0, 0) to (0, 1) the east part is positive and the north part zero, which gives 90, due
        // east.
        double heading = Math.toDegrees(Math.atan2(
                Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return wrap(heading);
    }

    /**
     * The point reached by going distance metres from a point along the given heading.
     */
    public static LatLng computeOffset(ILatLng from, double distance, double heading) {
        // Angular distance in radians. A distance of 0 returns the start latitude with its
        // longitude wrapped.
        double delta = distance / EARTH_RADIUS;
        double theta = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.getLatitude());
        double lng1 = Math.toRadians(from.getLongitude());
        double sinLat2 = Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta);
        // Rounding can push sinLat2 just past ±1, where asin would give NaN, so it is clamped
        // first.
        double lat2 = Math.asin(Math.max(-1, Math.min(1, sinLat2)));
        double lng2 = lng1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * sinLat2);
        // Only the longitude is wrapped, because asin already keeps the latitude within [-90, 90].
        return new LatLng(Math.toDegrees(lat2), wrap(Math.toDegrees(lng2)));
    }

    /**
     * Length of an open path, the sum of its segments; fewer than two points give 0.
     */
    public static double computeLength(List<? extends ILatLng> path) {
        // A null path is treated like an empty one: there are no segments, so the length is 0.
        if (path == null || path.size() < 2) {
            return 0;
        }
        double length = 0;
        ILatLng prev = path.get(0);
        for (int i = 1; i < path.size(); i++) {
            ILatLng point = path.get(i);
            length += computeDistanceBetween(prev, point);
            prev = point;
        }
        return length;
    }

    /**
     * Central angle between two points in radians.
     */
    private static double computeAngleBetween(ILatLng from, ILatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(to.getLongitude() - from.getLongitude()) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLng * sinHalfLng;
        // h is the haversine of the central angle. Clamping sqrt(h) at 1 keeps asin from returning
        // NaN when rounding lifts it just above 1 for near-antipodal points.
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Brings an angle in degrees into [-180, 180).
     */
    private static double wrap(double degrees) {
        // Java's % keeps the sign of the dividend, so the inner +360 and the second % lift
        // negative values. For example, 190 gives -170, -190 gives 170 and 180 gives -180.
        return ((degrees + 180) % 360 + 360) % 360 - 180;
    }
}
